/*
 * Holds the authorization entries of a list result.
 */
package com.caldavia.sucha.ui.authz

data class AuthzListResult(val entries: List<AuthzEntry>)
