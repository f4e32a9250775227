package com.caldavia.sucha.core.wechat

/** 微信授权回调结果：授权码，或失败原因。 */
sealed interface WxAuthEvent {
    data class Code(val code: String) : WxAuthEvent
    data class Error(val message: String) : WxAuthEvent
}
