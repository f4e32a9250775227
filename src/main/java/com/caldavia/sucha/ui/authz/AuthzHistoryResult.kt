/*
 * Wraps a list of request records with an optional isShow value that defaults to null.
 */
package com.caldavia.sucha.ui.authz

data class AuthzHistoryResult(
    val records: List<AuthzRequestRecord>,
    val isShow: Int? = null,
)
