/*
 * Immutable value pairing a WeChat access token with an openId.
 */
package com.caldavia.sucha.core.wechat

data class WxCodeToken(val accessToken: String, val openId: String)
