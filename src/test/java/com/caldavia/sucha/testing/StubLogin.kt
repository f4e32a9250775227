package com.caldavia.sucha.testing

import androidx.test.core.app.ApplicationProvider
import com.caldavia.sucha.core.Session
import com.caldavia.sucha.core.net.Api
import com.caldavia.sucha.core.net.LoginBody
import com.caldavia.sucha.core.net.SendCodeBody
import com.caldavia.sucha.core.net.unwrap
import com.caldavia.sucha.core.net.UserInfo
import kotlinx.coroutines.runBlocking

/** Logs in through the stand-in's real SMS-code login with the app's own client; returns the user id. */
fun StubServerRule.logIn(phone: String): Long = runBlocking {
    Session.init(ApplicationProvider.getApplicationContext())
    Session.clear()
    Api.service.sendCode(SendCodeBody(phone)).unwrap()
    val code = server.state.smsCodes.getValue(phone).code
    Session.saveLogin(Api.service.login(LoginBody(phone, code)).unwrap()!!.token)
    val user = Api.service.getUserInfo().unwrap()!!
    Session.userInfoJson = Api.rawJson.encodeToString(UserInfo.serializer(), user)
    user.id
}
