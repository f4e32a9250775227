/* Stand-in backend: location requests and grants between users, reported positions, track, SOS. */
package com.caldavia.sucha.stubserver

private val MOBILE = Regex("1[3-9]\\d{9}")

/** Who may see whom: the target user of a request, found by phone (types 1, 2) or WeChat id (3). */
private fun StubServer.targetUser(q: LocationRequest): User? =
    if (q.type == 3) state.users.values.firstOrNull { it.openid == q.target } else state.userByPhone(q.target)

private fun StubServer.granted(q: LocationRequest) = q.state == 1 && q.authEnd > state.now() && !q.cancelled

/** The target's latest position, shown only while the grant lasts. */
private fun StubServer.sharedFix(q: LocationRequest): Fix? = if (granted(q)) targetUser(q)?.let { state.latestFix(it.id) } else null

private fun time(ms: Long) = if (ms > 0) formatTime(ms) else ""

fun StubServer.requestsTo(u: User) = state.requests.filter { q -> !q.cancelled && targetUser(q)?.id == u.id }

/** Records a position of [u] and the fence crossings it makes. */
fun StubServer.report(u: User, lat: Double, lon: Double, address: String, accuracy: Double? = null, provider: String = "", isMock: Boolean = false) {
    state.fixes += Fix(state.nextId(), u.id, lat, lon, address, state.now(), accuracy, provider, isMock)
    val watchers = setOf(u.id) + requestsTo(u).filter { granted(it) }.map { it.requesterId }
    for (f in state.fences.filter { it.ownerId in watchers }) {
        val inside = distanceMetres(lat, lon, f.lat, f.lon) <= f.radius
        val before = f.inside.put(u.id, inside)
        if (before != inside && (before != null || inside)) {
            state.fenceRecords += FenceRecord(state.nextId(), f.id, u.phone, if (inside) 0 else 1, state.now())
        }
    }
}

fun distanceMetres(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
    val dLat = Math.toRadians(lat2 - lat1)
    val dLon = Math.toRadians(lon2 - lon1)
    val a = Math.sin(dLat / 2).let { it * it } +
        Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2).let { it * it }
    return 6_371_000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a))
}

fun StubServer.locationRoutes(r: Router) {
    r.post("api/location/requestLocation") {
        val type = int("type")
        val target = str("recipientPhone")
        if (type !in 1..4) return@post fail("请求类型错误")
        if (type <= 2 && !MOBILE.matches(target)) return@post fail("请输入正确的手机号")
        if (target.isEmpty()) return@post fail("请输入对方账号")
        if (target == me.phone || target == me.openid) return@post fail("不能向自己发起定位请求")
        // Gates: phone locate and tracking need a membership, WeChat/QQ locate a senior one; a primary member's target must be registered.
        val vip = state.vipNow(me)
        if (type <= 2 && vip == 0) return@post fail("开通会员后即可发起定位", 402)
        if (type >= 3 && vip < 2) return@post fail("微信定位 / QQ定位 仅高级会员可用", 403)
        if (type <= 2 && vip == 1 && state.userByPhone(target) == null) return@post fail("对方暂未安装，初级会员定位需双方都注册安装", 410)
        val open = state.requests.firstOrNull { it.requesterId == me.id && it.type == type && it.target == target && !it.cancelled && (it.state == 0 || granted(it)) }
        if (open != null) return@post fail(if (open.state == 0) "已发送过请求，请等待对方授权" else "对方已授权，无需重复请求")
        val q = LocationRequest(state.nextId(), me.id, type, target, state.now())
        state.requests += q
        ok(mapOf("requestId" to q.id), "请求已发送")
    }
    r.post("api/location/getRequestList") {
        val type = int("type")
        val rows = state.requests.filter { it.requesterId == me.id && it.type == type && !it.cancelled }.reversed().map { q ->
            val fix = sharedFix(q)
            mapOf("requestId" to q.id, "requestType" to q.type, "state" to q.state, "mobile" to if (q.type <= 2) q.target else "",
                "wechat" to if (q.type == 3) q.target else "", "qq" to if (q.type == 4) q.target else "",
                "gsd" to if (MOBILE.matches(q.target)) cityOf(q.target).let { "${it.province} ${it.city}" } else "",
                "latitude" to (fix?.lat?.toString() ?: ""), "longitude" to (fix?.lon?.toString() ?: ""),
                "authEndTime" to time(q.authEnd), "createTime" to formatTime(q.createTime))
        }
        Reply.Json(jsonOf("code" to 200, "msg" to "查询成功", "data" to rows, "is_show" to 1))
    }
    r.get("api/location/getMyAuth/{tab}") {
        val tab = params["tab"]?.toIntOrNull() ?: 2
        val rows = requestsTo(me).filter { q -> when (tab) { 0 -> q.state == 0; 1 -> granted(q); else -> true } }.reversed().map { q ->
            val requester = state.users[q.requesterId]
            mapOf("id" to q.id, "requester" to (requester?.nickName ?: ""), "mobile" to (requester?.phone ?: ""),
                "requestType" to q.type.toString(), "state" to q.state.toString(), "authPlatform" to "android",
                "authTime" to time(q.authTime), "authEndTime" to time(q.authEnd), "createTime" to formatTime(q.createTime),
                "latitude" to "", "longitude" to "")
        }
        ok(mapOf("list" to rows, "authDayType" to listOf(1, 7, 30), "total" to rows.size))
    }
    r.post("api/location/authLocation") {
        val q = requestsTo(me).firstOrNull { it.id == long("requestId") } ?: return@post fail("请求不存在或已取消")
        when (int("authCode")) {
            1 -> {
                val days = int("authTimeDay")
                if (days !in 1..365) return@post fail("请选择授权时长")
                q.state = 1; q.authTime = state.now(); q.authEnd = state.now() + days * DAY_MS
                val lat = double("latitude"); val lon = double("longitude")
                if (lat != null && lon != null) report(me, lat, lon, "")
                ok(null, "已授权")
            }
            2 -> { q.state = 2; ok(null, "已拒绝") }
            else -> fail("授权参数错误")
        }
    }
    r.post("api/location/cancelAuth") {
        val q = state.requests.firstOrNull { it.id == long("requestId") && !it.cancelled }
            ?.takeIf { it.requesterId == me.id || targetUser(it)?.id == me.id } ?: return@post fail("请求不存在或已取消")
        q.cancelled = true
        ok(null, "已解除授权")
    }
    r.post("api/location/requestInfo") {
        val q = state.requests.firstOrNull { it.id == long("requestId") && it.requesterId == me.id && !it.cancelled }
            ?: return@post fail("请求不存在或已取消")
        val fix = sharedFix(q)
        ok(mapOf("requestId" to q.id.toString(), "requestType" to q.type, "type" to q.type.toString(), "state" to q.state,
            "latitude" to (fix?.lat?.toString() ?: ""), "longitude" to (fix?.lon?.toString() ?: ""), "address" to (fix?.address ?: ""),
            "locationTime" to (fix?.let { formatTime(it.time) } ?: ""), "authTime" to time(q.authTime), "authEndTime" to time(q.authEnd),
            "mobile" to q.target, "receivePhone" to q.target))
    }
    r.post("api/location/receiveLocation") {
        val lat = double("latitude", "lat") ?: return@post fail("缺少位置")
        val lon = double("longitude", "lng", "lon") ?: return@post fail("缺少位置")
        if (lat !in -90.0..90.0 || lon !in -180.0..180.0) return@post fail("位置无效")
        report(me, lat, lon, str("address"), double("accuracy"), str("provider"), str("isMock") == "true")
        ok(null, "上报成功")
    }
    r.get("api/location/getLocationList") {
        val from = parseTime(str("startTime")) ?: 0L
        val to = parseTime(str("endTime")) ?: Long.MAX_VALUE
        val rows = state.fixes.filter { it.userId == me.id && it.time in from..to }.map { f ->
            mapOf("id" to f.id, "createTime" to formatTime(f.time), "time" to formatTime(f.time), "address" to f.address,
                "latitude" to f.lat, "longitude" to f.lon, "lat" to f.lat, "lng" to f.lon, "accuracy" to f.accuracy, "provider" to f.provider, "isMock" to f.isMock)
        }
        page(rows)
    }

    // SOS
    fun sos(call: Call, location: String): Reply = with(call) {
        // The app sends 0.0/0.0 when the user confirmed sending without a position: no position then.
        val lat = double("latitude")?.takeIf { it != 0.0 }; val lon = double("longitude")?.takeIf { it != 0.0 }
        if (str("phone").isNotEmpty() && !MOBILE.matches(str("phone"))) return fail("请输入正确的手机号码")
        if (lat != null && lon != null) report(me, lat, lon, location)
        state.sos += SosRecord(state.nextId(), me.id, str("phone").ifEmpty { me.phone }, location, lat, lon, state.now())
        log("SOS from user ${me.id} at ${location.ifEmpty { "$lat,$lon" }}")
        ok(null, "求救信息已发送")
    }
    r.post("api/free/sos") { sos(this, str("address")) }
    // Api.rest.sosReport has no path in the app's code; this stand-in serves it here.
    r.post("api/free/sosReport") { sos(this, str("location")) }
    r.post("api/we_chat/sos_history") {
        val since = state.now() - 90 * DAY_MS
        ok(state.sos.filter { it.userId == me.id && it.time >= since }.reversed().pageOf(int("page"), 10).map { s ->
            mapOf("id" to s.id, "createTime" to formatTime(s.time), "time" to formatTime(s.time), "mobile" to s.phone, "phone" to s.phone,
                "flag" to "已发送", "state_msg" to "已发送", "color" to "#22B35E", "msg_color" to "#22B35E", "location" to s.location,
                "latitude" to s.lat, "longitude" to s.lon)
        })
    }
}
