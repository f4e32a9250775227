/*
 * Pairs a confirmation kind with the authorization entry it acts on.
 */
package com.caldavia.sucha.ui.authz

internal data class AuthzConfirmTarget(val kind: AuthzConfirmKind, val entry: AuthzEntry)
