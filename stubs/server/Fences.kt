/* Stand-in backend: geofences and their crossings, clock-ins, compass images, plain placeholder images. */
package com.caldavia.sucha.stubserver

import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

/** A small solid PNG whose colour comes from its name: placeholder art for goods, compasses, avatars. */
fun placeholderPng(name: String): ByteArray {
    val img = BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB)
    val g = img.createGraphics()
    g.color = Color.getHSBColor((name.hashCode() and 0xffff) / 65535f, 0.55f, 0.85f)
    g.fillRect(0, 0, 96, 96)
    g.dispose()
    return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
}

private fun Fence.json() = mapOf("fenceId" to id, "fenceName" to name, "fenceType" to type, "centerPoint" to "$lat,$lon",
    "radius" to radius, "createTime" to formatTime(createTime), "status" to 1)

fun StubServer.fenceRoutes(r: Router) {
    r.get("static/img/{name}", auth = false) { Reply.Bytes(placeholderPng(params["name"].orEmpty()), "image/png") }

    r.get("api/geoFence/myFences") { ok(state.fences.filter { it.ownerId == me.id }.reversed().map { it.json() }) }
    r.post("api/geoFence/create") {
        val name = str("fenceName")
        val center = str("centerPoint").split(',').mapNotNull { it.trim().toDoubleOrNull() }
        val radius = double("radius") ?: 150.0
        if (name.isEmpty()) return@post fail("请输入围栏名称")
        if (center.size != 2 || center[0] !in -90.0..90.0 || center[1] !in -180.0..180.0) return@post fail("请选择围栏中心点")
        if (radius !in 50.0..5000.0) return@post fail("围栏半径应在50到5000米之间")
        if (state.fences.any { it.ownerId == me.id && it.name == name }) return@post fail("已存在同名围栏")
        val f = Fence(state.nextId(), me.id, name, center[0], center[1], radius, str("fenceType").ifEmpty { "2" }, state.now())
        state.fences += f
        ok(f.json(), "创建成功")
    }
    r.get("api/geoFence/delete") {
        val f = state.fences.firstOrNull { it.id == long("fenceId") && it.ownerId == me.id } ?: return@get fail("围栏不存在")
        state.fences.remove(f)
        state.fenceRecords.removeAll { it.fenceId == f.id }
        ok(null, "删除成功")
    }
    r.get("api/geoFence/queryRecord") {
        val f = state.fences.firstOrNull { it.id == long("fenceId") && it.ownerId == me.id } ?: return@get fail("围栏不存在")
        ok(state.fenceRecords.filter { it.fenceId == f.id }.reversed().map {
            mapOf("id" to it.id, "recordTime" to formatTime(it.time), "phone" to it.phone, "type" to it.type, "fenceId" to f.id, "fenceName" to f.name)
        })
    }

    r.post("api/location/clockIn") {
        val lat = double("latitude"); val lon = double("longitude")
        if (lat == null || lon == null || (lat == 0.0 && lon == 0.0)) return@post fail("未获取到位置，请稍后重试")
        state.clockIns += ClockIn(state.nextId(), me.id, str("imgUrl", "img"), lat, lon, str("address"),
            str("phoneName").ifEmpty { me.nickName }, str("weather"), state.now())
        ok(null, "打卡成功")
    }
    r.get("api/location/getClockInList") {
        val day = str("lockInDate")
        val rows = state.clockIns.filter { it.userId == me.id && (day.isEmpty() || formatTime(it.time, "yyyy-MM-dd") == day) }.reversed()
        val size = int("pageSize").takeIf { it > 0 } ?: 200
        page(rows.pageOf(int("pageNum"), size).map {
            mapOf("id" to it.id, "img" to it.img, "latitude" to it.lat, "longitude" to it.lon, "address" to it.address,
                "phoneName" to it.phoneName, "weather" to it.weather, "createTime" to formatTime(it.time))
        }, rows.size)
    }
    r.get("api/location/getCompassList") {
        ok((1..4).map { "https://service.example/static/img/compass$it.png" })
    }
}
