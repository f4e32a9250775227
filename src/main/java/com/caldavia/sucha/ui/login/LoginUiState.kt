/*
 * Immutable snapshot of the login screen that LoginViewModel replaces through copy; a null error
 * or notice hides it, and a countdown above zero blocks resending.
 */
package com.caldavia.sucha.ui.login

data class LoginUiState(
    val phone: String = "",
    val code: String = "",
    /** 协议勾选。 */
    val agree: Boolean = false,
    /** 正在请求发送验证码。 */
    val sending: Boolean = false,
    /** 获取验证码倒计时。 */
    val countdown: Int = 0,
    /** 正在登录。 */
    val loading: Boolean = false,
    /** 登录成功。 */
    val loggedIn: Boolean = false,
    /** 登录错误提示；为空时不显示。 */
    val error: String? = null,
    /** 小提示文案；为空时不显示。 */
    val notice: String? = null,
)
