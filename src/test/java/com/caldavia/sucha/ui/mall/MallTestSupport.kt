package com.caldavia.sucha.ui.mall

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.caldavia.sucha.core.Session
import com.caldavia.sucha.core.net.Api
import com.caldavia.sucha.core.net.LoginBody
import com.caldavia.sucha.core.net.SendCodeBody
import com.caldavia.sucha.core.net.unwrap
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/** Logs in through the app's own client: SMS code read from the stand-in, then api/login; Session keeps the token and user. */
fun mallLogin(phone: String) = runBlocking {
    Session.init(ApplicationProvider.getApplicationContext<Application>())
    Session.clear()
    MallDraft.addressFlow.value = null
    Api.service.sendCode(SendCodeBody(phone)).unwrap()
    val peek = Request.Builder().url("${System.getProperty("sucha.server")}/__stub/sms?mobile=$phone").build()
    val code = OkHttpClient().newCall(peek).execute().use {
        Json.parseToJsonElement(it.body!!.string()).jsonObject["code"]!!.jsonPrimitive.content
    }
    Session.saveLogin(Api.service.login(LoginBody(phone, code)).unwrap()!!.token)
    Session.userInfoJson = Api.rawJson.encodeToString(
        com.caldavia.sucha.core.net.UserInfo.serializer(), Api.service.getUserInfo().unwrap()!!,
    )
}

/** Lets the compose rule start a plain ComponentActivity (the build merges no library manifests). */
class ComponentActivityRule : ExternalResource() {
    override fun before() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app.packageManager).addActivityIfNotPresent(
            android.content.ComponentName(app, androidx.activity.ComponentActivity::class.java),
        )
    }
}
