/*
 * Two kinds of confirmation: refusing or cancelling an authorization entry.
 */
package com.caldavia.sucha.ui.authz

internal enum class AuthzConfirmKind { REFUSE, CANCEL }
