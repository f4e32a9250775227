/*
 * Receives WeChat payment results: the SDK handler parses the intent delivered to onCreate or
 * onNewIntent and calls onReq or onResp here. Only payment responses have their errCode passed to
 * WeChatPay.onResp, and both callbacks then finish the activity.
 */
package com.dorlevo.powerleveling.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.caldavia.sucha.core.wechat.WeChatPay
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信支付结果回调入口：微信 SDK 把支付结果打回到本 Activity。
 * 统一交给 [WeChatPay.onResp]。
 * 处理完一律 finish()。
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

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
        // Stores the new intent so getIntent matches the intent handled next.
        setIntent(intent)
        try {
            api?.handleIntent(intent, this)
        } catch (_: Throwable) {
            // 忽略
        }
    }

    override fun onReq(req: BaseReq) {
        finish()
    }

    /**
     * Responses of any other type are dropped without notifying WeChatPay, but the activity still
     * closes.
     */
    override fun onResp(resp: BaseResp) {
        // 5 = 支付结果回调
        if (resp.type == 5) {
            WeChatPay.onResp(resp.errCode)
        }
        finish()
    }
}
