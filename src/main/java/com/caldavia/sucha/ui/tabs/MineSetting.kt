/*
 * One grid entry, with its label, icon and the action key used when it is tapped.
 */
package com.caldavia.sucha.ui.tabs

internal data class MineSetting(val title: String, val icon: String, val action: String)
