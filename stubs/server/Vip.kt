/* Stand-in backend: VIP plans and orders. Payments never complete here: orders stay unpaid. */
package com.caldavia.sucha.stubserver

import java.util.Locale
class VipPlan(val id: Long, val vipType: Int, val title: String, val days: Int, val price: Double, val currentPrice: Double)

val VIP_PLANS = listOf(
    VipPlan(1, 1, "月度会员", 30, 38.0, 28.0), VipPlan(2, 1, "季度会员", 90, 98.0, 68.0), VipPlan(3, 1, "年度会员", 365, 298.0, 168.0),
    VipPlan(4, 2, "高级月度会员", 30, 68.0, 48.0), VipPlan(5, 2, "高级季度会员", 90, 168.0, 118.0), VipPlan(6, 2, "高级年度会员", 365, 498.0, 298.0),
)

private val MEMBER_TABLE = listOf(
    listOf("手机号归属地", "✓", "✓", "✓"), listOf("在网状态查询", "不限", "不限", "不限"), listOf("入网时长查询", "不限", "不限", "不限"),
    listOf("位置共享（需授权）", "✗", "✓", "✓"), listOf("实时跟踪", "✗", "✓", "✓"), listOf("电子围栏", "✓", "✓", "✓"),
    listOf("车辆报告", "原价", "9折", "8折"),
)

/** What a plan costs this user: an upgrade from normal to high VIP is credited with the days left. */
private fun StubServer.priceFor(u: User, plan: VipPlan): Double {
    if (plan.vipType != 2 || state.vipNow(u) != 1) return plan.currentPrice
    val daysLeft = (u.vipEnd - state.now()).toDouble() / DAY_MS
    val credit = daysLeft * VIP_PLANS.first { it.id == 3L }.let { it.currentPrice / it.days }
    return (plan.currentPrice - credit).coerceAtLeast(0.01).round2()
}

/** The reply a payment request gets: the parameters for the chosen channel's SDK. */
fun StubServer.payParams(orderSn: String, amount: Double, subject: String, payType: Int): Map<String, Any?> {
    val nonce = (orderSn.hashCode().toLong() and 0xffffffL).toString(16)
    return if (payType == 1) {
        mapOf("data" to "app_id=stub&method=alipay.trade.app.pay&out_trade_no=$orderSn&total_amount=${"%.2f".format(Locale.ROOT, amount)}&subject=$subject&sign=stub$nonce")
    } else {
        mapOf("appid" to "wxstub", "partnerid" to "stub", "prepayid" to "wx$orderSn", "noncestr" to nonce,
            "timestamp" to (state.now() / 1000).toString(), "package" to "Sign=WXPay", "sign" to "stub$nonce")
    }
}

fun StubServer.vipRoutes(r: Router) {
    r.post("api/user/getTryVip") { fail("暂无可领取的体验会员") }
    r.post("api/user/getMembers", auth = false) {
        ok(MEMBER_TABLE.map { mapOf("queryProject" to it[0], "vip0" to it[1], "vip1" to it[2], "vip2" to it[3]) })
    }
    r.post("api/getVipList") {
        val type = int("vipType").takeIf { it in 1..2 } ?: 1
        val current = state.vipNow(me)
        val tip = if (current > 0) "您当前是${if (current == 2) "高级会员" else "会员"}，有效期至${formatTime(me.vipEnd, "yyyy-MM-dd")}" else ""
        ok(mapOf("tip" to "开通会员，解锁全部查询与定位功能", "list" to VIP_PLANS.filter { it.vipType == type }.map { p ->
            mapOf("id" to p.id, "title" to p.title, "vipTime" to p.days.toString(), "vipType" to p.vipType, "price" to "%.2f".format(Locale.ROOT, p.price),
                "currentPrice" to "%.2f".format(Locale.ROOT, p.currentPrice), "discountPrice" to "%.2f".format(Locale.ROOT, p.price - p.currentPrice),
                "dayPrice" to "%.2f".format(Locale.ROOT, p.currentPrice / p.days), "diffPrice" to "%.2f".format(Locale.ROOT, priceFor(me, p)), "currVipTip" to tip)
        }))
    }
    r.post("api/createVipOrder") {
        val plan = VIP_PLANS.firstOrNull { it.vipType == int("vipType") && it.days.toString() == str("vipTime") }
            ?: return@post fail("会员套餐不存在")
        if (state.vipNow(me) == 2 && plan.vipType == 1) return@post fail("您已是高级会员")
        val o = VipOrder(state.orderSn("V"), me.id, plan.vipType, plan.days, priceFor(me, plan), state.now())
        state.vipOrders[o.orderSn] = o
        ok(mapOf("orderSn" to o.orderSn))
    }
    r.post("api/location/payVipOrder") {
        val o = state.vipOrders[str("orderSn")]?.takeIf { it.userId == me.id } ?: return@post fail("订单不存在")
        if (o.paid) return@post fail("订单已支付")
        ok(payParams(o.orderSn, o.price, "速查会员", int("payType")))
    }
}
