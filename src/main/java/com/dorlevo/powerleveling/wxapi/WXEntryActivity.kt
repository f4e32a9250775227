/*
 * Receives WeChat login results: the SDK handler parses the intent delivered to onCreate or
 * onNewIntent and calls back onReq or onResp on this activity. onResp turns an auth response into
 * either an auth code or an error message for WeChatAuth. Both callbacks finish the activity.
 */
package com.dorlevo.powerleveling.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.caldavia.sucha.core.wechat.WeChatAuth
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信授权回调入口：微信 SDK 把授权结果以 BaseResp 打回到本 Activity。
 *  - 授权成功（errCode=0）→ [WeChatAuth.onAuthCode(code)]；
 *  - 用户取消（errCode=-2）→ onAuthError；
 *  - 其它失败 → onAuthError。
 * 处理完一律 finish()。
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    /**
     * Created in onCreate so that onNewIntent can reuse the same handler.
     */
    private var api: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false)
        try {
            api?.handleIntent(intent, this)
        } catch (_: Throwable) {
            // 忽略
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later getIntent calls return this delivery rather than the
        // one that launched the activity.
        setIntent(intent)
        try {
            api?.handleIntent(intent, this)
        } catch (_: Throwable) {
            // 忽略
        }
    }

    override fun onReq(req: BaseReq) {
        // 微信主动请求，直接结束。
        finish()
    }

    override fun onResp(resp: BaseResp) {
        // 1 = 授权登录回调
        if (resp.type == 1) {
            val authResp = resp as? SendAuth.Resp
            // If the cast fails, errCode is null and the else branch runs, which then reports
            // resp.errCode instead.
            when (authResp?.errCode) {
                BaseResp.ErrCode.ERR_OK -> {
                    val code = authResp.code.orEmpty()
                    // A success that carries a null or blank code is reported as an error, so
                    // WeChatAuth never receives an empty code.
                    if (code.isNotBlank()) {
                        WeChatAuth.onAuthCode(code)
                    } else {
                        WeChatAuth.onAuthError("微信授权失败：未获取到授权码")
                    }
                }
                BaseResp.ErrCode.ERR_USER_CANCEL ->
                    WeChatAuth.onAuthError("已取消微信登录")
                else ->
                    WeChatAuth.onAuthError("微信登录失败（${authResp?.errCode ?: resp.errCode}）")
            }
        }
        finish()
    }
}
