/* Stand-in backend: accounts, SMS codes, logins, profile, bind phone, delete account. */
package com.caldavia.sucha.stubserver

import java.security.SecureRandom
import java.util.Base64
import java.util.UUID

private val random = SecureRandom()
private val MOBILE = Regex("1[3-9]\\d{9}")
const val SMS_CODE_LIFE_MS = 5 * 60 * 1000L

fun StubServer.userJson(u: User): Map<String, Any?> {
    val unreadNotices = state.notices.count { n ->
        n.id !in state.noticeRead[u.id].orEmpty() && n.id !in state.noticeDeleted[u.id].orEmpty()
    }
    return mapOf(
        "userId" to u.id, "userName" to u.phone.ifBlank { "wx_${u.id}" }, "nickName" to u.nickName,
        "phoneNumber" to u.phone, "avatar" to u.avatar, "sex" to u.sex, "isVip" to state.vipNow(u),
        "endTimeD" to (if (state.vipNow(u) > 0) formatTime(u.vipEnd) else ""),
        "unreadMessages" to unreadNotices + state.messages.count { it.to == u.id && !it.read },
        "bio" to 0, "integral" to 0.0, "balance" to 0.0, "userTypes" to "00", "fromPlat" to "android", "email" to "",
    )
}

private fun StubServer.signIn(u: User): Reply {
    val token = UUID.randomUUID().toString().replace("-", "")
    state.tokens[token] = u.id
    log("user ${u.id} signed in")
    return ok(mapOf("token" to token), "登录成功")
}

private fun StubServer.newUser(phone: String, openid: String = ""): User =
    User(state.nextId(), phone, openid, state.now()).also {
        it.nickName = if (phone.isNotEmpty()) "用户" + phone.takeLast(4) else "微信用户"
        state.users[it.id] = it
        log("new user ${it.id} ${phone.ifEmpty { openid }}")
    }

/** Checks and uses up the code sent to [phone]; the error text, or null when it matched. */
private fun StubServer.takeCode(phone: String, code: String): String? {
    val sent = state.smsCodes[phone] ?: return "请先获取验证码"
    if (state.now() - sent.sentAt > SMS_CODE_LIFE_MS) return "验证码已过期，请重新获取"
    if (sent.code != code.trim()) return "验证码错误"
    state.smsCodes.remove(phone)
    return null
}

fun StubServer.accountRoutes(r: Router) {
    r.post("api/send", auth = false) {
        val phone = str("phone", "mobile")
        if (!MOBILE.matches(phone)) return@post fail("请输入正确的手机号")
        val code = (100000 + random.nextInt(900000)).toString()
        state.smsCodes[phone] = SmsCode(code, state.now())
        log("SMS code for $phone: $code")
        ok(null, "验证码已发送")
    }
    r.post("api/login", auth = false) {
        val phone = str("phone", "mobile")
        if (!MOBILE.matches(phone)) return@post fail("请输入正确的手机号")
        takeCode(phone, str("code"))?.let { return@post fail(it) }
        signIn(state.userByPhone(phone) ?: newUser(phone))
    }
    r.post("api/wxLogin", auth = false) {
        val openid = str("openid")
        if (openid.isEmpty() || str("accessToken").isEmpty()) return@post fail("微信授权信息无效")
        signIn(state.users.values.firstOrNull { it.openid == openid } ?: newUser("", openid))
    }
    // The one-tap token of this stand-in is the phone number in Base64.
    r.post("api/onClickLogin", auth = false) {
        val phone = runCatching { String(Base64.getDecoder().decode(str("cryptograph"))) }.getOrDefault("")
        if (!MOBILE.matches(phone)) return@post fail("一键登录校验失败，请使用验证码登录")
        signIn(state.userByPhone(phone) ?: newUser(phone))
    }
    r.get("api/user/getUserInfo") { ok(userJson(me)) }
    r.post("api/user/updateUserInfo") {
        val nick = str("nickName")
        if (nick.isEmpty()) return@post fail("昵称不能为空")
        if (nick.length > 20) return@post fail("昵称不能超过20个字")
        me.nickName = nick
        str("avatar", "photo").takeIf { it.isNotEmpty() }?.let { me.avatar = it }
        element("sex")?.let { me.sex = int("sex").coerceIn(0, 2) }
        ok(userJson(me), "修改成功")
    }
    r.post("api/bindPhone") {
        val phone = str("phone", "mobile")
        if (!MOBILE.matches(phone)) return@post fail("请输入正确的手机号")
        val owner = state.userByPhone(phone)
        if (owner != null && owner.id != me.id) return@post fail("该手机号已绑定其他账号")
        takeCode(phone, str("code"))?.let { return@post fail(it) }
        me.phone = phone
        ok(null, "绑定成功")
    }
    r.any("api/user/deleteAccount") {
        state.deleteUser(me)
        log("user ${me.id} deleted")
        ok(null, "账号已注销")
    }
    r.post("common/safeUploadOSS") {
        val file = files["file"] ?: files.values.firstOrNull() ?: return@post fail("请选择文件")
        if (file.bytes.isEmpty()) return@post fail("文件为空")
        val ext = file.name.substringAfterLast('.', "bin").lowercase().filter { it.isLetterOrDigit() }
        val name = "${state.nextId()}.$ext"
        state.uploads[name] = Upload(file.name, file.mime, file.bytes)
        val url = "https://sucha.example/static/upload/$name"
        ok(mapOf("url" to url, "fileName" to name, "name" to file.name), "上传成功")
    }
    r.get("static/upload/{name}", auth = false) {
        val file = state.uploads[params["name"]] ?: return@get notFound()
        Reply.Bytes(file.bytes, file.mime)
    }
}
