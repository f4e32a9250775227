package com.caldavia.sucha.ui.main

/**
 * One bottom tab: its icon, its selected icon and its label; MainScreen's TAB_SPECS builds them.
 */
internal data class TabSpec(val icon: String, val selectedIcon: String, val label: String)
