package com.caldavia.sucha.stubserver

import com.caldavia.sucha.testing.StubServerRule
import com.caldavia.sucha.testing.settlePaymentForTest
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test

class StubServerLoginTest {
    @get:Rule val stub = StubServerRule()
    private val http = OkHttpClient()

    private fun call(path: String, body: String? = null, token: String = ""): JsonObject {
        val request = Request.Builder().url("${System.getProperty("sucha.server")}/$path")
            .apply { if (token.isNotEmpty()) header("Authorization", token) }
            .apply { if (body != null) post(body.toRequestBody("application/json".toMediaType())) }
            .build()
        return http.newCall(request).execute().use { Json.parseToJsonElement(it.body!!.string()).jsonObject }
    }

    private val JsonObject.code get() = this["code"]!!.jsonPrimitive.int
    private fun JsonObject.text(key: String) = this[key]!!.jsonPrimitive.content

    private fun login(phone: String): String {
        call("sucha.example/api/send", """{"phone":"$phone"}""")
        val code = call("__stub/sms?mobile=$phone").text("code")
        return call("sucha.example/api/login", """{"phone":"$phone","code":"$code"}""")["data"]!!.jsonObject.text("token")
    }

    @Test
    fun smsCodeLoginRoundTrip() {
        assertEquals(401, call("sucha.example/api/user/getUserInfo?platForm=android").code)
        assertEquals(200, call("sucha.example/api/send", """{"phone":"13812345678","platForm":"android"}""").code)
        val code = call("__stub/sms?mobile=13812345678").text("code")

        val wrong = (code.toInt() % 999999 + 1).toString().padStart(6, '0')
        val refused = call("sucha.example/api/login", """{"phone":"13812345678","code":"$wrong"}""")
        assertEquals("验证码错误", refused.text("msg"))

        val login = call("sucha.example/api/login", """{"phone":"13812345678","code":"$code","platForm":"android"}""")
        assertEquals(200, login.code)
        val token = login["data"]!!.jsonObject.text("token")
        val user = call("sucha.example/api/user/getUserInfo?platForm=android", token = token)["data"]!!.jsonObject
        assertEquals("13812345678", user.text("phoneNumber"))
        assertEquals(0, user["isVip"]!!.jsonPrimitive.int)
        // a used code does not log in twice
        assertNotEquals(200, call("sucha.example/api/login", """{"phone":"13812345678","code":"$code"}""").code)
    }

    @Test
    fun vipOrderStaysUnpaidUntilSettled() {
        val token = login("13712345678")
        val order = call("sucha.example/api/createVipOrder", """{"vipTime":"30","vipType":1}""", token)["data"]!!.jsonObject.text("orderSn")
        assertEquals(200, call("sucha.example/api/location/payVipOrder", """{"orderSn":"$order","payType":1}""", token).code)
        fun vip() = call("api.example/api/user/getUserInfo", token = token)["data"]!!.jsonObject["isVip"]!!.jsonPrimitive.int
        assertEquals(0, vip())
        stub.server.settlePaymentForTest(order)
        assertEquals(1, vip())
    }
}
