/* Stand-in backend: mall goods, SKUs, favourites, cart, addresses, orders, logistics, invoices. */
package com.caldavia.sucha.stubserver

import java.util.Locale
private val MOBILE = Regex("1[3-9]\\d{9}")
private val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")

private fun money(v: Double) = "%.2f".format(Locale.ROOT, v)
private fun pic(goodsId: Long, n: Int = 1) = "https://mall.example/static/img/goods$goodsId-$n.png"

/** The catalogue: each goods with its attributes; SKUs are every combination of one value per attribute. */
private fun StubServer.seedGoods() {
    var valueId = 100L
    var skuId = 500L
    fun attr(name: String, vararg values: String) = name to values.map { AttrValue(++valueId, it) }
    listOf(
        Goods(1, "儿童定位手表", "4G全网通，实时定位，双向通话", 299.0, 399.0, 0, listOf(attr("颜色", "星空蓝", "樱花粉"), attr("版本", "标准版", "视频版"))),
        Goods(2, "车载GPS定位器", "免安装，超长待机，轨迹回放", 159.0, 199.0, 0, listOf(attr("套餐", "含1年流量", "含2年流量"))),
        Goods(3, "蓝牙防丢器", "钥匙、钱包、宠物防丢，双向查找", 39.0, 59.0, 0, listOf(attr("颜色", "白色", "黑色", "红色"))),
        Goods(4, "行车记录仪", "1080P高清，停车监控", 219.0, 269.0, 30, emptyList()),
        Goods(5, "老人定位手环", "一键求救，心率监测", 189.0, 239.0, 0, listOf(attr("尺寸", "标准", "加大"))),
        Goods(6, "车载手机支架", "重力感应，单手取放", 29.0, 45.0, 200, emptyList()),
        Goods(7, "宠物定位项圈", "轻巧防水，电子围栏提醒", 129.0, 159.0, 60, emptyList()),
        Goods(8, "移动电源", "10000mAh，双向快充", 89.0, 109.0, 100, emptyList()),
        Goods(9, "智能门锁", "指纹密码双开，远程授权", 899.0, 1099.0, 10, emptyList()),
        Goods(10, "家用监控摄像头", "360°全景，移动侦测推送", 169.0, 219.0, 40, emptyList()),
        Goods(11, "SIM流量卡", "定位设备专用，全国通用", 19.9, 29.9, 500, emptyList()),
        Goods(12, "车载OBD定位终端", "即插即用，行车轨迹回放", 159.0, 199.0, 30, emptyList()),
    ).forEach { g ->
        var combos = listOf(emptyList<AttrValue>())
        for ((_, values) in g.attrs) combos = combos.flatMap { c -> values.map { c + it } }
        if (g.attrs.isNotEmpty()) combos.forEachIndexed { i, c ->
            val extra = i * 20.0
            g.skus += Sku(++skuId, c.map { it.id }.toSet(), c.joinToString(" ") { it.name }, g.price + extra, g.marketingPrice + extra, 20 + i * 5)
        }
        if (g.skus.isNotEmpty()) g.stock = g.skus.sumOf { it.stock }
        state.goods[g.id] = g
    }
}

private fun StubServer.sku(g: Goods, skuId: Long): Sku? = g.skus.firstOrNull { it.id == skuId }

/** Price and stock of a goods line: its SKU's, or the goods' own item at the goods' prices (SKU 0, as buy now orders). */
private fun StubServer.line(goodsId: Long, skuId: Long): Triple<Goods, Sku?, String>? {
    val g = state.goods[goodsId] ?: return null
    if (skuId == 0L) return Triple(g, null, "")
    val s = sku(g, skuId) ?: return null
    return Triple(g, s, s.name)
}

private fun StubServer.listItem(id: Long, g: Goods, time: Long) = mapOf("id" to id, "goodsId" to g.id, "goodsName" to g.name,
    "description" to g.description, "pic" to pic(g.id), "price" to money(g.price), "marketingPrice" to money(g.marketingPrice), "createTime" to formatTime(time))

private fun Address.json() = mapOf("id" to id, "name" to name, "tel" to tel, "address" to address, "addressDetail" to detail, "isDefault" to isDefault)

private fun StubServer.orderJson(o: MallOrder): Map<String, Any?> {
    val goods = o.lines.map { l -> mapOf("goodsId" to l.goodsId, "skuId" to l.skuId, "goodsPic" to pic(l.goodsId), "goodsName" to l.name,
        "skuName" to l.skuName, "quantity" to l.quantity, "price" to money(l.price), "marketingPrice" to money(l.marketingPrice),
        "totalAmount" to money(l.price * l.quantity)) }
    fun t(ms: Long) = if (ms > 0) formatTime(ms) else null
    return mapOf("id" to o.id, "orderSn" to o.orderSn, "orderStatus" to o.status, "createTime" to formatTime(o.createTime),
        "totalQuantity" to o.lines.sumOf { it.quantity }, "totalPrice" to money(o.total), "realPrice" to money(o.total),
        "shippingAmount" to "0.00", "couponPrice" to "0.00", "payType" to o.payType, "payTime" to t(o.payTime),
        "cancelTime" to t(o.cancelTime), "refundTime" to t(o.refundTime), "expressName" to o.expressName, "expressNo" to o.expressNo,
        "goodsList" to goods, "message" to "",
        "address" to o.address.address + o.address.detail, "recipientName" to o.address.name, "recipientPhone" to o.address.tel,
        "consigneeName" to o.address.name, "mobile" to o.address.tel, "consigneeAddress" to o.address.address, "addressDetail" to o.address.detail)
}

/** The seller ships a paid order (the operator's side; tests call it): status 2 and the first logistics traces. */
fun StubServer.shipMallOrder(orderSn: String): Boolean = synchronized(state) {
    val o = state.mallOrders.firstOrNull { it.orderSn == orderSn && it.status == 1 } ?: return false
    o.status = 2
    o.expressName = "示例快递"
    o.expressNo = "SF" + orderSn.takeLast(10)
    val t = state.now()
    o.traces += t to "商家已发货，包裹已交给示例快递"
    o.traces += t + 1000 to "快件已到达【${cityOf("130" + orderSn.takeLast(8)).city}转运中心】"
    true
}

fun StubServer.mallRoutes(r: Router) {
    seedGoods()
    r.get("api/goods/list", auth = false) {
        val name = str("name")
        val rows = state.goods.values.filter { name.isEmpty() || name in it.name || name in it.description }
        page(rows.pageOf(int("pageNum"), int("pageSize").takeIf { it > 0 } ?: 10).map { g ->
            mapOf("id" to g.id, "name" to g.name, "description" to g.description, "pic" to pic(g.id), "price" to money(g.price),
                "saleNum" to g.saleNum, "stock" to g.stock)
        }, rows.size)
    }
    r.post("api/goods/detail") {
        val g = state.goods[long("id")] ?: return@post ok(null, "商品不存在")
        state.browses.getOrPut(me.id) { LinkedHashMap() }.let { it.remove(g.id); it[g.id] = state.now() }
        ok(mapOf("id" to g.id, "name" to g.name, "price" to money(g.price), "originalPrice" to money(g.marketingPrice),
            "marketingPrice" to money(g.marketingPrice), "gallery" to (1..3).joinToString(",") { pic(g.id, it) }, "pic" to pic(g.id),
            "detail" to "<p>${g.description}</p><img src=\"${pic(g.id, 2)}\"/>", "saleNum" to g.saleNum, "stock" to g.stock,
            "isCollect" to if (g.id in state.collects[me.id].orEmpty()) 1 else 0,
            "attrList" to g.attrs.map { (name, values) ->
                mapOf("attrName" to name, "values" to values.map { mapOf("valueName" to it.name, "id" to it.id, "valueId" to it.id, "value" to it.name) })
            }))
    }
    r.post("api/goods/skuInfo") {
        val g = state.goods[long("goodsId")] ?: return@post fail("商品不存在")
        if (g.skus.isEmpty()) return@post ok(mapOf("skuId" to 0, "price" to money(g.price), "marketingPrice" to money(g.marketingPrice), "pic" to pic(g.id), "stock" to g.stock))
        val s = g.skus.firstOrNull { it.valueIds == longs("attrValueIds").toSet() } ?: return@post fail("请选择完整的规格")
        ok(mapOf("skuId" to s.id, "price" to money(s.price), "marketingPrice" to money(s.marketingPrice), "pic" to pic(g.id), "stock" to s.stock))
    }
    r.post("api/mall/collect") {
        val g = state.goods[long("gid")] ?: return@post fail("商品不存在")
        val mine = state.collects.getOrPut(me.id) { LinkedHashMap() }
        if (int("type") == 2) { mine.remove(g.id); ok(null, "已取消收藏") } else { mine[g.id] = state.now(); ok(null, "收藏成功") }
    }
    r.get("api/mall/collectList") {
        page(state.collects[me.id].orEmpty().entries.reversed().mapNotNull { (id, t) -> state.goods[id]?.let { listItem(id, it, t) } })
    }
    r.get("api/mall/browseList") {
        page(state.browses[me.id].orEmpty().entries.reversed().mapNotNull { (id, t) -> state.goods[id]?.let { listItem(id, it, t) } })
    }

    r.get("api/cart/list") {
        ok(state.cart.filter { it.userId == me.id }.mapNotNull { c ->
            val (g, s, skuName) = line(c.goodsId, c.skuId) ?: return@mapNotNull null
            mapOf("cartId" to c.id, "id" to c.id, "idGoods" to g.id, "idSku" to c.skuId, "goodsName" to g.name, "skuName" to skuName,
                "pic" to pic(g.id), "price" to money(s?.price ?: g.price), "marketingPrice" to money(s?.marketingPrice ?: g.marketingPrice), "count" to c.count)
        })
    }
    r.post("api/cart/add") {
        val count = int("count")
        val (g, s, _) = line(long("idGoods"), long("idSku")) ?: return@post fail("请选择商品规格")
        if (count < 1) return@post fail("数量至少为1")
        val existing = state.cart.firstOrNull { it.userId == me.id && it.goodsId == g.id && it.skuId == (s?.id ?: 0L) }
        if ((existing?.count ?: 0) + count > (s?.stock ?: g.stock)) return@post fail("库存不足")
        if (existing != null) existing.count += count else state.cart += CartLine(state.nextId(), me.id, g.id, s?.id ?: 0L, count)
        ok(null, "已加入购物车")
    }
    r.post("api/cart/update") {
        val c = state.cart.firstOrNull { it.id == long("id") && it.userId == me.id } ?: return@post fail("购物车商品不存在")
        val count = int("count")
        if (count < 1) return@post fail("数量至少为1")
        val (g, s, _) = line(c.goodsId, c.skuId) ?: return@post fail("商品已下架")
        if (count > (s?.stock ?: g.stock)) return@post fail("库存不足")
        c.count = count
        ok(null, "已更新")
    }
    r.post("api/cart/delete") {
        val ids = longs("ids").toSet()
        if (ids.isEmpty()) return@post fail("请选择要删除的商品")
        state.cart.removeAll { it.userId == me.id && it.id in ids }
        ok(null, "已删除")
    }

    r.get("api/userAddress/list") { ok(state.addresses.filter { it.userId == me.id }.map { it.json() }) }
    fun save(call: Call, a: Address): Reply = with(call) {
        if (str("name").isEmpty()) return fail("请输入收货人")
        if (!MOBILE.matches(str("tel"))) return fail("请输入正确的手机号")
        if (str("address").isEmpty() || str("addressDetail").isEmpty()) return fail("请填写完整地址")
        a.name = str("name"); a.tel = str("tel"); a.address = str("address"); a.detail = str("addressDetail")
        val mine = state.addresses.filter { it.userId == me.id }
        if (a !in mine) state.addresses += a
        if (int("isDefault") == 1 || mine.none { it.isDefault == 1 && it !== a }) {
            mine.forEach { it.isDefault = 0 }; a.isDefault = 1
        } else a.isDefault = 0
        ok(null, "保存成功")
    }
    r.post("api/userAddress/add") { save(this, Address(state.nextId(), me.id)) }
    r.post("api/userAddress/update") {
        save(this, state.addresses.firstOrNull { it.id == long("id") && it.userId == me.id } ?: return@post fail("地址不存在"))
    }
    r.post("api/userAddress/delete") {
        val a = state.addresses.firstOrNull { it.id == long("id") && it.userId == me.id } ?: return@post fail("地址不存在")
        state.addresses.remove(a)
        // the first address left takes over as default
        if (a.isDefault == 1) state.addresses.firstOrNull { it.userId == me.id }?.isDefault = 1
        ok(null, "已删除")
    }

    r.post("api/mallOrder/create") {
        val address = state.addresses.firstOrNull { it.id == long("addressId") && it.userId == me.id } ?: return@post fail("请选择收货地址")
        val items = objects("items").ifEmpty { objects("goodsList") }
        if (items.isEmpty()) return@post fail("请选择商品")
        val vip = state.vipNow(me) > 0
        val lines = items.map { o ->
            fun num(k: String) = (o[k]?.toString()?.trim('"')?.toDoubleOrNull() ?: 0.0).toLong()
            val qty = num("quantity").toInt().takeIf { it > 0 } ?: num("count").toInt()
            val (g, s, skuName) = line(num("goodsId"), num("skuId")) ?: return@post fail("商品不存在或规格已下架")
            if (qty < 1) return@post fail("数量至少为1")
            if (qty > (s?.stock ?: g.stock)) return@post fail("${g.name}库存不足")
            val price = s?.price ?: g.price; val market = s?.marketingPrice ?: g.marketingPrice
            OrderLine(g.id, s?.id ?: 0L, g.name, skuName, if (vip) price else market, market, qty)
        }
        for (l in lines) {
            val g = state.goods.getValue(l.goodsId)
            sku(g, l.skuId)?.let { it.stock -= l.quantity }
            g.stock -= l.quantity; g.saleNum += l.quantity
        }
        val copy = Address(address.id, me.id).apply { name = address.name; tel = address.tel; this.address = address.address; detail = address.detail }
        val o = MallOrder(state.nextId(), state.orderSn("M"), me.id, lines, copy, str("payType").ifEmpty { "1" }, state.now())
        state.mallOrders += o
        if (str("type") == "cart") state.cart.removeAll { c -> c.userId == me.id && lines.any { it.goodsId == c.goodsId && it.skuId == c.skuId } }
        ok(o.orderSn, "下单成功")
    }
    r.get("api/mallOrder/list") {
        val status = str("orderStatus", "type").toIntOrNull() ?: 8
        val name = str("goodsName"); val sn = str("orderSn")
        ok(state.mallOrders.filter { o ->
            o.userId == me.id && !o.deleted && (status == 8 || o.status == status) && (sn.isEmpty() || o.orderSn == sn) &&
                (name.isEmpty() || o.lines.any { name in it.name })
        }.reversed().map { orderJson(it) })
    }
    r.get("api/mallOrder/detail") {
        val o = state.mallOrders.firstOrNull { (it.id == long("id") || it.orderSn == str("orderSn")) && it.userId == me.id && !it.deleted }
            ?: return@get fail("订单不存在")
        ok(orderJson(o))
    }
    fun order(call: Call): MallOrder? = state.mallOrders.firstOrNull { it.orderSn == call.str("orderSn") && it.userId == call.me.id && !it.deleted }
    r.post("api/mallOrder/pay") {
        val o = order(this) ?: return@post fail("订单不存在")
        if (o.status != 0) return@post fail("订单状态不可支付")
        ok(payParams(o.orderSn, o.total, "速查商城订单", int("payType").takeIf { it > 0 } ?: 1))
    }
    r.post("api/mallOrder/cancel") {
        val o = order(this) ?: return@post fail("订单不存在")
        if (o.status != 0) return@post fail("只有待支付的订单可以取消")
        o.status = 9; o.cancelTime = state.now()
        for (l in o.lines) state.goods[l.goodsId]?.let { g -> sku(g, l.skuId)?.let { it.stock += l.quantity }; g.stock += l.quantity; g.saleNum -= l.quantity }
        ok(null, "订单已取消")
    }
    r.post("api/mallOrder/confirm") {
        val o = order(this) ?: return@post fail("订单不存在")
        if (o.status != 2) return@post fail("订单尚未发货")
        o.status = 3
        ok(null, "已确认收货")
    }
    r.post("api/mallOrder/refund") {
        val o = order(this) ?: return@post fail("订单不存在")
        if (o.status !in 1..2) return@post fail("该订单不可申请退款")
        o.status = 5; o.refundTime = state.now()
        ok(null, "退款申请已提交")
    }
    r.post("api/mallOrder/delete") {
        val o = order(this) ?: return@post fail("订单不存在")
        if (o.status != 3 && o.status != 9) return@post fail("只有已完成或已取消的订单可以删除")
        o.deleted = true
        ok(null, "订单已删除")
    }
    r.get("api/mallOrder/logistics") {
        val o = order(this) ?: return@get fail("订单不存在")
        if (o.expressNo.isEmpty()) return@get fail("订单发货后可查看物流轨迹")
        ok(mapOf("expressName" to o.expressName, "expressNo" to o.expressNo,
            "traces" to o.traces.reversed().map { (t, text) -> mapOf("context" to text, "time" to formatTime(t)) }))
    }

    r.post("api/invoice/add") {
        val o = order(this) ?: return@post fail("订单不存在")
        if (o.status !in 1..3) return@post fail("订单支付后才能开具发票")
        if (str("invoiceTitle").isEmpty()) return@post fail("请输入发票抬头")
        if (!EMAIL.matches(str("email"))) return@post fail("请输入正确的邮箱")
        if (state.invoices.any { it.orderSn == o.orderSn }) return@post fail("该订单已申请过发票")
        state.invoices += Invoice(state.nextId(), me.id, o.orderSn, str("invoiceTitle"), str("taxNumber"), str("email"), state.now())
        ok(null, "申请成功")
    }
    r.get("api/invoice/list") {
        ok(state.invoices.filter { it.userId == me.id }.reversed().map {
            mapOf("id" to it.id, "orderSn" to it.orderSn, "invoiceTitle" to it.title, "taxNumber" to it.taxNumber, "email" to it.email,
                "status" to 0, "createTime" to formatTime(it.time))
        })
    }
}
