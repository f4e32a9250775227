package com.caldavia.sucha.ui.authz

/** Tab spec for the authz request/response switch. */
data class AuthzTabSpec(val type: Int, val label: String)
