package com.caldavia.sucha.ui.authz

/** Routes of the authz module, as registerAuthz declares them. */
object AuthzRoute {
    fun list(tab: Int): String = "authz/list?tab=$tab"
    fun history(type: Int): String = "authz/history?type=$type"
}
