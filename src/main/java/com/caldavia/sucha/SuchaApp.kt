/*
 * Application entry point. It binds Session to the app context first. It starts third-party SDKs
 * at launch only when privacy consent is already stored. It also gives Coil an image loader whose
 * OkHttp interceptor rewrites each request URL through backendUrl.
 */
package com.caldavia.sucha

import android.app.Application
import coil.ImageLoader
import coil.ImageLoaderFactory
import com.caldavia.sucha.core.PrivacyConsent
import com.caldavia.sucha.core.Session
import com.caldavia.sucha.core.net.backendUrl
import okhttp3.OkHttpClient

class SuchaApp : Application(), ImageLoaderFactory {
    override fun onCreate() {
        super.onCreate()
        // This must come before any Session access, because Session's preferences need the stored
        // context.
        Session.init(this)
        // 已同意时启动阶段初始化三方 SDK；否则延后到用户在隐私弹窗同意后再 init
        if (PrivacyConsent.isAgreed(this)) PrivacyConsent.initSdksAfterConsent(this)
    }

    /** Images on backend hosts (avatars, uploads, chat pictures) follow the sucha.server setting too. */
    override fun newImageLoader(): ImageLoader = ImageLoader.Builder(this)
        .okHttpClient {
            OkHttpClient.Builder().addInterceptor { chain ->
                val url = chain.request().url.toString()
                chain.proceed(chain.request().newBuilder().url(backendUrl(url)).build())
            }.build()
        }
        .build()
}
