package com.caldavia.sucha.ui.main

/**
 * File-private, so only code in this file can build tabs.
 */
private data class TabSpec(val icon: String, val selectedIcon: String, val label: String)
