package com.caldavia.sucha

import android.app.Application
import com.caldavia.sucha.core.PrivacyConsent
import com.caldavia.sucha.core.Session

class SuchaApp : Application() {
    override fun onCreate() {
        super.onCreate()
        // Must run first: Session's prefs getter dereferences the stored context and throws if
        // read before this.
        Session.init(this)
        // 已同意时启动阶段初始化三方 SDK；否则延后到用户在隐私弹窗同意后再 init
        if (PrivacyConsent.isAgreed(this)) PrivacyConsent.initSdksAfterConsent(this)
    }
}
