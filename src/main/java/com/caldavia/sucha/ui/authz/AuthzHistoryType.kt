/*
 * Pairs a numeric history type with its display label.
 */
package com.caldavia.sucha.ui.authz

internal data class AuthzHistoryType(val type: Int, val label: String)
