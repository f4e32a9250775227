/*
 * Describes one entry by name, description, icon string and route string.
 */
package com.caldavia.sucha.ui.home

data class FnItem(val name: String, val desc: String, val icon: String, val route: String)
