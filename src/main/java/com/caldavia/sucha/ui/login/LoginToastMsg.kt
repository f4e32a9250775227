package com.caldavia.sucha.ui.login

/** 小提示，isError 标记错误提示。 */
internal data class LoginToastMsg(val id: Long, val message: String, val isError: Boolean)
