/*
 * Bundles a title, a code and an ordered list of function items.
 */
package com.caldavia.sucha.ui.home

data class FnGroup(val title: String, val code: String, val items: List<FnItem>)
