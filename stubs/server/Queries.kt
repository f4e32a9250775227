/* Stand-in backend: free queries, computed from the number, IP or plate given, with history per user. */
package com.caldavia.sucha.stubserver

import java.util.Locale
import kotlin.math.pow

private val MOBILE = Regex("1[3-9]\\d{9}")

/** province -> 92, 95, 98 prices. */
val OIL_PRICES = linkedMapOf(
    "北京" to Triple(7.68, 8.18, 9.68), "上海" to Triple(7.65, 8.14, 10.14), "广东" to Triple(7.70, 8.34, 10.35),
    "浙江" to Triple(7.66, 8.15, 9.75), "江苏" to Triple(7.66, 8.15, 9.85), "四川" to Triple(7.77, 8.30, 9.80),
    "湖北" to Triple(7.70, 8.24, 9.65), "山东" to Triple(7.62, 8.18, 9.20),
)

/** province, city, area code, post code, latitude, longitude */
class City(val province: String, val city: String, val areaCode: String, val postCode: String, val lat: Double, val lon: Double)

val CITIES = listOf(
    City("北京", "北京", "010", "100000", 39.904, 116.407), City("上海", "上海", "021", "200000", 31.230, 121.473),
    City("广东", "广州", "020", "510000", 23.129, 113.264), City("广东", "深圳", "0755", "518000", 22.543, 114.057),
    City("浙江", "杭州", "0571", "310000", 30.274, 120.155), City("江苏", "南京", "025", "210000", 32.060, 118.796),
    City("四川", "成都", "028", "610000", 30.573, 104.066), City("湖北", "武汉", "027", "430000", 30.593, 114.305),
    City("陕西", "西安", "029", "710000", 34.341, 108.940), City("山东", "济南", "0531", "250000", 36.651, 117.120),
    City("湖南", "长沙", "0731", "410000", 28.228, 112.939), City("福建", "厦门", "0592", "361000", 24.480, 118.089),
)

private val OPERATORS = listOf(
    "中国移动" to "134 135 136 137 138 139 147 150 151 152 157 158 159 172 178 182 183 184 187 188 195 197 198",
    "中国联通" to "130 131 132 145 155 156 166 171 175 176 185 186 196",
    "中国电信" to "133 149 153 173 177 180 181 189 190 191 193 199",
    "中国广电" to "192",
)

fun operatorOf(phone: String) = OPERATORS.firstOrNull { phone.take(3) in it.second.split(' ') }?.first ?: "虚拟运营商"
/** The number's home city, from its 4th-7th digits (the exchange block). */
fun cityOf(phone: String) = CITIES[phone.substring(3, 7).toInt() % CITIES.size]

private val PLATE = Regex("^([京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼])([A-Z])([A-Z0-9]{5,6})$")
private val PLATE_PROVINCES = mapOf(
    '京' to "北京", '津' to "天津", '沪' to "上海", '渝' to "重庆", '冀' to "河北", '豫' to "河南", '云' to "云南", '辽' to "辽宁",
    '黑' to "黑龙江", '湘' to "湖南", '皖' to "安徽", '鲁' to "山东", '新' to "新疆", '苏' to "江苏", '浙' to "浙江", '赣' to "江西",
    '鄂' to "湖北", '桂' to "广西", '甘' to "甘肃", '晋' to "山西", '蒙' to "内蒙古", '陕' to "陕西", '吉' to "吉林", '闽' to "福建",
    '贵' to "贵州", '粤' to "广东", '青' to "青海", '藏' to "西藏", '川' to "四川", '宁' to "宁夏", '琼' to "海南",
)

/** A small register of made-up dishonest judgement debtors for the defaulter search. */
private val DEFAULTERS = listOf(
    Triple("张测试", "自然人", "(2023)示01执123号"), Triple("李示例", "自然人", "(2022)示02执456号"),
    Triple("王样本", "自然人", "(2024)示03执789号"), Triple("示例科技有限公司", "法人", "(2023)示04执321号"),
)

private fun StubServer.history(userId: Long, type: Int, fields: Map<String, Any?>) {
    state.freeRows += FreeRow(state.nextId(), userId, type, fields, state.now())
}

private fun FreeRow.json() = fields + mapOf("id" to id, "createTime" to formatTime(createTime), "create_time" to formatTime(createTime))

fun StubServer.queryRoutes(r: Router) {
    r.post("api/free/phoneAddress") {
        val phone = str("phone")
        if (!MOBILE.matches(phone)) return@post fail("请输入正确的手机号")
        val c = cityOf(phone)
        val data = mapOf("phone" to phone, "area" to "${c.province} ${c.city}", "areaCode" to c.areaCode, "postCode" to c.postCode, "operator" to operatorOf(phone))
        history(me.id, 1, data)
        ok(data)
    }
    r.post("api/free/phoneTime") {
        val phone = str("phone")
        if (!MOBILE.matches(phone)) return@post fail("请输入正确的手机号")
        val bands = listOf("6个月以内" to "#FF5A5A", "6-12个月" to "#FF9F2E", "12-24个月" to "#2E8BFF", "24个月以上" to "#22B35E")
        val (text, color) = bands[phone.sumOf { it - '0' } % bands.size]
        history(me.id, 3, mapOf("phone" to phone, "esTime" to text, "msg_color" to color, "operator" to operatorOf(phone)))
        ok(mapOf("phone" to phone, "esTime" to text))
    }
    r.post("api/free/onlineState") {
        val phone = str("phone")
        if (!MOBILE.matches(phone)) return@post fail("请输入正确的手机号")
        val status = when (phone.last() - '0') { in 0..6 -> "1"; 7 -> "2"; 8 -> "3"; else -> "4" }
        val text = mapOf("1" to "正常", "2" to "单停/停机/预销号", "3" to "在网不可用", "4" to "销号/未启用")[status]
        val color = if (status == "1") "#22B35E" else "#FF5A5A"
        val c = cityOf(phone)
        history(me.id, 2, mapOf("phone" to phone, "status" to status, "state_msg" to text, "msg_color" to color))
        ok(mapOf("status" to status, "phone" to phone, "operator" to operatorOf(phone), "area" to "${c.province} ${c.city}", "stateMsg" to text))
    }
    r.post("api/free/getLocalByIp") {
        val ip = str("ip")
        val parts = ip.split('.').map { it.toIntOrNull() ?: -1 }
        if (parts.size != 4 || parts.any { it !in 0..255 }) return@post fail("请输入正确的IP地址")
        val private = parts[0] == 10 || parts[0] == 127 || (parts[0] == 192 && parts[1] == 168) || (parts[0] == 172 && parts[1] in 16..31)
        if (private) return@post ok(mapOf("ip" to ip, "address" to "局域网地址", "country" to "", "province" to "", "city" to "", "district" to "",
            "time" to formatTime(state.now()), "latitude" to "", "longitude" to ""))
        val c = CITIES[(parts[0] * 256 + parts[1]) % CITIES.size]
        ok(mapOf("ip" to ip, "address" to "中国 ${c.province} ${c.city}", "country" to "中国", "province" to c.province, "city" to c.city,
            "district" to "", "time" to formatTime(state.now()), "latitude" to c.lat.toString(), "longitude" to c.lon.toString()))
    }
    r.post("api/free/plateValue") {
        val plate = str("plateNumber").uppercase().replace(" ", "").replace("·", "")
        val m = PLATE.matchEntire(plate) ?: return@post fail("请输入正确的车牌号")
        val tail = m.groupValues[3]
        val lucky = tail.count { it in "689" } * 6
        val repeats = tail.length - tail.toSet().size
        val score = (60 + lucky + repeats * 5 + tail.sumOf { it.code } % 10).coerceAtMost(99)
        val comment = when { score >= 90 -> "极品靓号"; score >= 80 -> "优质号码"; score >= 70 -> "较好号码"; else -> "普通号码" }
        ok(mapOf("no" to plate, "plate" to plate, "score" to score.toString(), "returnScore" to (score * 100).toString(),
            "comment" to comment, "address" to "${PLATE_PROVINCES[m.groupValues[1][0]]} ${m.groupValues[2]}"))
    }
    r.post("api/free/getOilPrice", auth = false) {
        val province = str("province").removeSuffix("省").removeSuffix("市")
        val p = OIL_PRICES[province] ?: return@post fail("暂无该省份油价")
        val day = state.now() / DAY_MS
        fun rate(base: Double) = "%+.2f".format(Locale.ROOT, ((day + base.toInt()) % 7 - 3) / 100.0)
        ok(mapOf("id" to OIL_PRICES.keys.indexOf(province) + 1, "province" to province, "update_date" to formatTime(state.now(), "yyyy-MM-dd"),
            "oil_92" to "%.2f".format(Locale.ROOT, p.first), "oil_92_rate" to rate(p.first), "oil_95" to "%.2f".format(Locale.ROOT, p.second),
            "oil_95_rate" to rate(p.second), "oil_98" to "%.2f".format(Locale.ROOT, p.third), "oil_98_rate" to rate(p.third)))
    }
    r.post("api/free/myFreeList") {
        val type = int("type")
        ok(state.freeRows.filter { it.userId == me.id && it.type == type }.reversed().pageOf(int("pageNum"), 20).map { it.json() })
    }
    r.post("api/free/carLoan") {
        val amount = double("loanAmount") ?: 0.0
        val months = int("loanTerm") * 12
        val yearRate = (double("interestRate") ?: 0.0) / 100
        if (amount <= 0 || months <= 0 || yearRate < 0) return@post fail("请输入正确的贷款金额、期限和利率")
        ok(loanPlans(amount, months, yearRate))
    }
    r.post("api/free/defaulter_search") {
        val keyword = str("keyword")
        if (keyword.isEmpty()) return@post fail("请输入姓名或企业名称")
        val type = str("type").ifEmpty { "自然人" }
        val cases = DEFAULTERS.filter { it.second == type && keyword in it.first }.map { (name, _, caseNo) ->
            mapOf("legalperson" to name, "age" to if (type == "法人") "" else "${30 + name.length * 7}", "sex" to if (type == "法人") "" else "男",
                "baseonno" to caseNo.replace("执", "民初"), "baseonorg" to "示例市人民法院", "caseno" to caseNo, "court" to "示例市人民法院",
                "description" to "有履行能力而拒不履行生效法律文书确定义务", "filingdate" to "2023-03-01", "duty" to "支付货款及利息",
                "performance" to "全部未履行", "pubdate" to "2023-06-01")
        }
        val result = mapOf("h_realname" to keyword, "h_list" to cases)
        state.defaulterHistory += FreeRow(state.nextId(), me.id, 0, mapOf("keyword" to keyword, "res_data" to result), state.now())
        ok(result)
    }
    r.post("api/free/defaulter_history") {
        ok(state.defaulterHistory.filter { it.userId == me.id }.reversed().pageOf(int("page", "pageNum"), 10).map { it.json() })
    }
    r.post("api/free/getDefaulterConfig", auth = false) {
        ok(mapOf("label" to "请输入被执行人姓名或企业全称，可选填身份证号或组织机构代码以缩小范围"))
    }
}

private fun loanPlans(amount: Double, months: Int, yearRate: Double): Map<String, Any> {
    val mr = yearRate / 12
    fun plan(rows: List<Pair<Double, Double>>) = mapOf(
        "monthlyPayments" to rows.mapIndexed { i, (interest, pay) -> mapOf("month" to i + 1, "interest" to interest.round2(), "payment" to pay.round2()) },
        "totalInterest" to rows.sumOf { it.first }.round2(), "totalRepayment" to rows.sumOf { it.second }.round2(),
    )
    val annuity = if (mr == 0.0) amount / months else amount * mr * (1 + mr).pow(months) / ((1 + mr).pow(months) - 1)
    var left = amount
    val equalPayment = (1..months).map { val i = left * mr; left -= annuity - i; i to annuity }
    val principal = amount / months
    val equalPrincipal = (0 until months).map { k -> val i = (amount - principal * k) * mr; i to principal + i }
    val equalInterest = (1..months).map { k -> val i = amount * mr; i to i + if (k == months) amount else 0.0 }
    return mapOf("equalPayment" to plan(equalPayment), "equalPrincipal" to plan(equalPrincipal), "equalInterest" to plan(equalInterest))
}

fun Double.round2() = Math.round(this * 100) / 100.0
