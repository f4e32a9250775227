/* Stand-in backend: car report prices and orders. Reports are computed from the VIN, plate or ID given, once paid. */
package com.caldavia.sucha.stubserver

import java.util.Locale
private val MENUS = mapOf(
    1 to ("车况查询" to 39.0), 2 to ("车牌查车" to 19.0), 3 to ("保险记录" to 29.0), 4 to ("过户记录" to 19.0), 5 to ("维保记录" to 29.0),
    6 to ("故障码查询" to 9.9), 7 to ("实名认证" to 9.9), 10 to ("婚姻状况" to 29.0), 13 to ("VIN解析" to 9.9),
    14 to ("行驶证核验" to 19.0), 15 to ("人车核验" to 19.0),
)
private val VIN = Regex("[A-HJ-NPR-Z0-9]{17}")
private val ID_CARD = Regex("\\d{17}[\\dX]")
private val TIER_RATE = listOf(1.0, 0.9, 0.8)
private val MAKERS = mapOf("LSV" to "上汽大众", "LFV" to "一汽大众", "LVS" to "长安福特", "LGB" to "东风日产", "LBV" to "华晨宝马", "LHG" to "广汽本田")
private const val YEAR_CODES = "ABCDEFGHJKLMNPRSTVWXY123456789"

private fun StubServer.price(u: User, menuId: Int, tier: Int = state.vipNow(u)) = (MENUS.getValue(menuId).second * TIER_RATE[tier.coerceIn(0, 2)]).round2()

/** The report of a paid order, as the flat JSON text the app shows row by row. */
fun StubServer.carReport(o: CarOrder): String {
    val seed = (o.vin + o.plate + o.idCard).hashCode() and 0x7fffffff
    val fields = linkedMapOf<String, Any>("报告类型" to MENUS.getValue(o.menuId).first, "订单号" to o.orderSn)
    if (o.vin.isNotEmpty()) {
        fields["车辆识别代号"] = o.vin
        fields["品牌厂商"] = MAKERS[o.vin.take(3)] ?: "其他厂商"
        fields["年款"] = (2001 + YEAR_CODES.indexOf(o.vin[9]).coerceAtLeast(0)).toString()
    }
    if (o.plate.isNotEmpty()) fields["车牌号"] = o.plate
    when (o.menuId) {
        1, 5 -> { fields["维保次数"] = seed % 12; fields["最近保养"] = formatTime(o.time - (seed % 300) * DAY_MS, "yyyy-MM-dd"); fields["事故记录"] = if (seed % 5 == 0) "有" else "无" }
        3 -> { fields["出险次数"] = seed % 4; fields["理赔总额"] = "${(seed % 4) * 1850}元" }
        4 -> fields["过户次数"] = seed % 3
        6 -> fields["故障说明"] = "未发现严重故障"
        7, 10, 14, 15 -> { fields["姓名"] = o.owner; fields["核验结果"] = if (ID_CARD.matches(o.idCard) && seed % 7 != 0) "一致" else "不一致" }
    }
    return jsonOf(*fields.map { it.key to it.value }.toTypedArray()).toString()
}

fun StubServer.carRoutes(r: Router) {
    r.post("api/car/queryPrices") {
        val menu = int("menuId")
        if (menu !in MENUS) return@post fail("查询项目不存在")
        val tier = state.vipNow(me)
        ok(mapOf("price" to "%.2f".format(Locale.ROOT, price(me, menu)), "nextPrice" to "%.2f".format(Locale.ROOT, price(me, menu, tier + 1)), "level" to tier))
    }
    r.post("api/car/createOrder") {
        val menu = int("menuId")
        if (menu !in MENUS) return@post fail("查询项目不存在")
        val vin = str("vin").uppercase(); val plate = str("plateNumber").uppercase(); val idCard = str("idCard").uppercase()
        when (menu) {
            1, 3, 4, 5, 13 -> if (!VIN.matches(vin)) return@post fail("请输入正确的17位车架号")
            2, 6 -> if (plate.isEmpty() && !VIN.matches(vin)) return@post fail("请输入车牌号或车架号")
            else -> if (str("carOwner").isEmpty() || !ID_CARD.matches(idCard)) return@post fail("请输入姓名和正确的身份证号")
        }
        val o = CarOrder(state.nextId(), state.orderSn("C"), me.id, menu, price(me, menu), vin, plate, str("spic"), str("urlImage"),
            str("checkFlag").ifEmpty { "B" }, idCard, str("carOwner"), str("phoneNumber"), state.now())
        state.carOrders += o
        ok(mapOf("orderSn" to o.orderSn), "下单成功")
    }
    fun order(call: Call) = state.carOrders.firstOrNull { it.orderSn == call.str("orderSn") && it.userId == call.me.id }
    r.post("api/car/payOrder") {
        val o = order(this) ?: return@post fail("订单不存在")
        if (o.paid) return@post fail("订单已支付")
        ok(payParams(o.orderSn, o.price, MENUS.getValue(o.menuId).first, int("payType").takeIf { it > 0 } ?: 1))
    }
    // This stand-in has no test accounts: every report is paid for.
    r.get("api/car/getTestPhone") { ok(emptyList<String>()) }
    r.post("api/car/testAccountPay") { fail("当前账号不是测试账号") }
    r.get("api/car/orderInfo/{orderSn}") {
        val o = state.carOrders.firstOrNull { it.orderSn == params["orderSn"] && it.userId == me.id } ?: return@get fail("订单不存在")
        if (!o.paid) return@get fail("订单未支付")
        ok(mapOf("codeid" to o.id.toString(), "retdata" to o.report, "checkFlag" to o.checkFlag, "carOwner" to o.owner, "idCard" to o.idCard,
            "plateNumber" to o.plate, "pvin" to o.vin, "phoneNumber" to o.phone, "spic" to o.spic, "urlImage" to o.urlImage, "menuId" to o.menuId))
    }
    r.post("api/car/orderList") {
        val menus = str("menusId").split(',').mapNotNull { it.trim().toIntOrNull() }.toSet()
        val rows = state.carOrders.filter { it.userId == me.id && it.paid && (menus.isEmpty() || it.menuId in menus) }.reversed()
        page(rows.pageOf(int("pageNum"), int("pageSize").takeIf { it > 0 } ?: 10).map { o ->
            mapOf("id" to o.id, "checkName" to MENUS.getValue(o.menuId).first, "orderSn" to o.orderSn, "money" to o.price, "addTime" to formatTime(o.time),
                "menuId" to o.menuId.toString(), "plateNumber" to o.plate, "pvin" to o.vin, "checkFlag" to o.checkFlag, "codeId" to "10000",
                "idCard" to o.idCard, "carOwner" to o.owner, "phoneNumber" to o.phone, "urlImage" to o.urlImage, "spic" to o.spic)
        }, rows.size)
    }
    r.get("api/car_check/getRecentOrder") {
        ok(state.carOrders.lastOrNull { it.userId == me.id }?.let { mapOf("orderSn" to it.orderSn, "menuId" to it.menuId, "paid" to if (it.paid) 1 else 0) })
    }
}
