/*
 * Holds None plus three login paths that can be marked pending.
 */
package com.caldavia.sucha.ui.login

internal enum class LoginPending { None, OneKey, Sms, Wechat }
