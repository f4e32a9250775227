/* Stand-in backend: texts, switches, agreements, about, update check, notices, complaint and refunds. */
package com.caldavia.sucha.stubserver

/** The latest app version this stand-in offers: JVM property `stub.appVersion`, by default the app's own, 2.2.5. */
val LATEST_VERSION: String = System.getProperty("stub.appVersion").orEmpty().ifEmpty { "2.2.5" }

private val TEXTS = mapOf(
    14 to ("使用教程" to "https://sucha.example/static/video/teach.mp4"),
    303 to ("使用须知" to "本应用提供的查询结果仅供参考。定位服务须经被定位人本人授权后方可使用。"),
    304 to ("页脚" to "© 速查 · 客服电话 400-000-0000"),
    311 to ("会员特权" to "不限次数查询|实时位置共享|电子围栏提醒|历史轨迹回放"),
    312 to ("高级会员特权" to "包含全部会员特权|车辆报告折扣|专属客服"),
    313 to ("开通说明" to "会员到期后不自动续费。"),
    314 to ("温馨提示" to "虚拟商品开通后不支持退款。"),
)

private val AGREEMENTS = mapOf(
    3 to "隐私政策",
    4 to "会员服务协议",
    5 to "用户服务协议",
    6 to "车辆查询授权协议",
)

private fun agreementHtml(title: String) = """<!DOCTYPE html><html><head><meta charset="utf-8">
<meta name="viewport" content="width=device-width,initial-scale=1"><title>$title</title></head>
<body><h2>$title</h2>
<p>本页由测试用的替身服务器提供，仅说明本应用在测试环境中的约定，不是任何真实服务的条款。</p>
<p>1. 手机号仅用于登录与找回账号；验证码不经短信发送，只在替身服务器的日志中可见。</p>
<p>2. 位置信息只在对方授权的期限内共享，任一方可随时解除授权。</p>
<p>3. 测试环境中的所有支付均不会完成，不产生任何费用。</p>
<p>4. 注销账号后，账号及其数据立即从替身服务器的内存中删除。</p>
</body></html>"""

fun StubServer.noticeJson(u: User, n: Notice) = mapOf(
    "noticeId" to n.id, "noticeTitle" to n.title, "noticeContent" to n.content,
    "createTime" to formatTime(n.createTime), "readed" to if (n.id in state.noticeRead[u.id].orEmpty()) 1 else 0,
)

/** Publishes a system notice to every user (the operator's side; tests and the seed call it). */
fun StubServer.publishNotice(title: String, html: String): Long = synchronized(state) {
    Notice(state.nextId(), title, html, state.now()).also { state.notices += it }.id
}

/** Decides the user's open refund application (the operator's side; tests call it). */
fun StubServer.reviewRefund(userId: Long, approved: Boolean, reason: String = "") = synchronized(state) {
    state.refunds.lastOrNull { it.userId == userId }?.let { it.status = if (approved) 3 else 2; it.failReason = reason }
}

fun StubServer.contentRoutes(r: Router) {
    publishNotice("欢迎使用速查", "<p>感谢使用速查。定位功能需要对方授权，请在“我的授权”中查看请求。</p>")
    publishNotice("服务升级通知", "<p>电子围栏与打卡记录现已支持按日期查看。</p>")

    r.post("api/getText", auth = false) {
        val type = int("type")
        val (title, content) = TEXTS[type] ?: ("" to "")
        ok(mapOf("id" to type, "type" to type, "title" to title, "content" to content, "platform" to "android"))
    }
    r.get("api/getProvinceList", auth = false) { ok(OIL_PRICES.keys.toList()) }
    r.get("api/getAppStatus") { ok(mapOf("status" to "1")) }
    r.get("api/getTeachSwitch", auth = false) { ok(mapOf("switch" to "1")) }
    r.post("api/getHuaWeiSwitch", auth = false) { ok(mapOf("switch" to 1)) }
    r.post("api/getMenuSwitch", auth = false) { ok(mapOf("menuId" to int("menuId"), "switch" to 1)) }
    r.post("api/getPayType", auth = false) { ok(mapOf("isWxPay" to "1", "isAliPay" to "1")) }
    r.get("api/checkUpdateNew/{appVersion}/{channel}", auth = false) {
        val latestVersion = state.latestVersion
        val latest = latestVersion.filter { it.isDigit() }
        val current = params["appVersion"].orEmpty().filter { it.isDigit() }
        val newer = (current.toIntOrNull() ?: 0) < latest.toInt()
        val url = if (newer) "https://sucha.example/static/app/sucha-$latestVersion.apk" else ""
        ok(mapOf(
            "update" to if (newer) "1" else "0", "version" to if (newer) latestVersion else "", "versionName" to latestVersion,
            "packageUrl" to url, "apkUrl" to url, "url" to url, "isFullUpdate" to "1",
            "updateContent" to if (newer) "修复已知问题，提升稳定性" else "",
        ))
    }
    r.get("api/user/aboutUs/{type}", auth = false) {
        if (params["type"] !in setOf("1", "2")) return@get fail("类型错误")
        ok(mapOf("serviceTel" to "400-000-0000", "beiAn" to "测试环境-备案号仅作示例", "version" to LATEST_VERSION))
    }
    r.get("api/privacy/{type}", auth = false) {
        val title = AGREEMENTS[params["type"]?.toIntOrNull()] ?: return@get Reply.Text(agreementHtml("协议不存在"), status = 404)
        Reply.Text(agreementHtml(title))
    }

    // notices
    r.get("api/user/getAppNotice") {
        val rows = state.notices.filter { it.id !in state.noticeDeleted[me.id].orEmpty() }.sortedByDescending { it.createTime }
        val size = int("pageSize").takeIf { it > 0 } ?: 20
        ok(mapOf("total" to rows.size, "rows" to rows.pageOf(int("pageNum"), size).map { noticeJson(me, it) }))
    }
    r.post("api/user/delAppNotice") {
        val id = long("noticeId", "id")
        if (state.notices.none { it.id == id }) return@post fail("公告不存在")
        state.noticeDeleted.getOrPut(me.id) { HashSet() } += id
        ok(null, "删除成功")
    }
    r.post("api/user/readDelAllAppNotice") {
        val target = when (str("type")) { "1" -> state.noticeDeleted; "2" -> state.noticeRead; else -> return@post fail("类型错误") }
        target.getOrPut(me.id) { HashSet() } += state.notices.map { it.id }
        ok(null, "操作成功")
    }
    r.post("api/user/readAppNotice") {
        val n = state.notices.firstOrNull { it.id == long("noticeId", "id") && it.id !in state.noticeDeleted[me.id].orEmpty() }
            ?: return@post fail("公告不存在")
        state.noticeRead.getOrPut(me.id) { HashSet() } += n.id
        ok(noticeJson(me, n))
    }

    // complaint and refunds
    r.post("api/complaint/add") {
        val content = str("content")
        if (content.isEmpty()) return@post fail("请填写投诉内容")
        state.complaints += Complaint(state.nextId(), me.id, str("name"), str("phone"), content, state.now())
        ok(null, "提交成功，我们会尽快处理")
    }
    r.get("api/user/getRefundDetail") {
        val f = state.refunds.lastOrNull { it.userId == me.id } ?: return@get ok(null)
        ok(mapOf(
            "id" to f.id, "status" to f.status, "failReason" to f.failReason, "createTime" to formatTime(f.time), "name" to f.name,
            "phone" to f.phone, "refundAmount" to f.amount, "refundReason" to f.reason, "pic" to f.pics,
        ))
    }
    r.post("api/user/applyRefund") {
        if (state.refunds.any { it.userId == me.id && it.status == 1 }) return@post fail("您已有退款申请正在处理中")
        val amount = str("refundAmount")
        if (str("name").isEmpty() || str("phone").isEmpty() || str("refundReason").isEmpty()) return@post fail("请完整填写退款信息")
        if ((amount.toDoubleOrNull() ?: 0.0) <= 0.0) return@post fail("请输入正确的退款金额")
        state.refunds += Refund(state.nextId(), me.id, str("name"), str("phone"), amount, str("refundReason"), strings("pic"), state.now())
        ok(null, "提交成功")
    }
}
