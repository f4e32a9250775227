/* The stand-in backend's in-memory state: one object, guarded by its own monitor (see StubServer). */
package com.caldavia.sucha.stubserver

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

const val DAY_MS = 24L * 3600 * 1000
val SHANGHAI: TimeZone = TimeZone.getTimeZone("Asia/Shanghai")

fun formatTime(ms: Long, pattern: String = "yyyy-MM-dd HH:mm:ss"): String =
    SimpleDateFormat(pattern, Locale.CHINA).apply { timeZone = SHANGHAI }.format(ms)

/** Reads the time forms the app sends; null when blank or unreadable. */
fun parseTime(text: String): Long? {
    val s = text.trim()
    if (s.isEmpty()) return null
    s.toLongOrNull()?.let { return if (it < 10_000_000_000L) it * 1000 else it }
    for (p in listOf("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd")) {
        runCatching { return SimpleDateFormat(p, Locale.CHINA).apply { timeZone = SHANGHAI; isLenient = false }.parse(s)!!.time }
    }
    return null
}

class User(val id: Long, var phone: String, var openid: String, val createTime: Long) {
    var nickName = ""
    var avatar = ""
    var sex = 0
    var vipType = 0
    var vipEnd = 0L
}

class SmsCode(val code: String, val sentAt: Long)
class Notice(val id: Long, val title: String, val content: String, val createTime: Long)
class FreeRow(val id: Long, val userId: Long, val type: Int, val fields: Map<String, Any?>, val createTime: Long)
class VipOrder(val orderSn: String, val userId: Long, val vipType: Int, val days: Int, val price: Double, val createTime: Long) {
    var paid = false
}

class LocationRequest(
    val id: Long, val requesterId: Long, val type: Int, val target: String, val createTime: Long,
) {
    var state = 0
    var authTime = 0L
    var authEnd = 0L
    var cancelled = false
}

class Fix(val id: Long, val userId: Long, val lat: Double, val lon: Double, val address: String, val time: Long, val accuracy: Double? = null, val provider: String = "", val isMock: Boolean = false)
class Fence(val id: Long, val ownerId: Long, val name: String, val lat: Double, val lon: Double, val radius: Double, val type: String, val createTime: Long) {
    /** Whether each reporting user was inside at their last report. */
    val inside = HashMap<Long, Boolean>()
}
class FenceRecord(val id: Long, val fenceId: Long, val phone: String, val type: Int, val time: Long)
class ClockIn(val id: Long, val userId: Long, val img: String, val lat: Double, val lon: Double, val address: String, val phoneName: String, val weather: String, val time: Long)
class SosRecord(val id: Long, val userId: Long, val phone: String, val location: String, val lat: Double?, val lon: Double?, val time: Long)
class Complaint(val id: Long, val userId: Long, val name: String, val phone: String, val content: String, val time: Long)
class Refund(val id: Long, val userId: Long, val name: String, val phone: String, val amount: String, val reason: String, val pics: List<String>, val time: Long) {
    var status = 1
    var failReason = ""
}

class Sku(val id: Long, val valueIds: Set<Long>, val name: String, val price: Double, val marketingPrice: Double, var stock: Int)
class AttrValue(val id: Long, val name: String)
class Goods(
    val id: Long, val name: String, val description: String, val price: Double, val marketingPrice: Double,
    var stock: Int, val attrs: List<Pair<String, List<AttrValue>>>,
) {
    var saleNum = 0
    val skus = mutableListOf<Sku>()
}
class CartLine(val id: Long, val userId: Long, val goodsId: Long, val skuId: Long, var count: Int)
class Address(val id: Long, val userId: Long) {
    var name = ""; var tel = ""; var address = ""; var detail = ""; var isDefault = 0
}
class OrderLine(val goodsId: Long, val skuId: Long, val name: String, val skuName: String, val price: Double, val marketingPrice: Double, val quantity: Int)
class MallOrder(val id: Long, val orderSn: String, val userId: Long, val lines: List<OrderLine>, val address: Address, val payType: String, val createTime: Long) {
    var status = 0
    var payTime = 0L; var cancelTime = 0L; var refundTime = 0L
    var expressName = ""; var expressNo = ""
    var deleted = false
    val traces = mutableListOf<Pair<Long, String>>()
    val total: Double get() = lines.sumOf { it.price * it.quantity }
}
class Invoice(val id: Long, val userId: Long, val orderSn: String, val title: String, val taxNumber: String, val email: String, val time: Long)
class CarOrder(
    val id: Long, val orderSn: String, val userId: Long, val menuId: Int, val price: Double, val vin: String, val plate: String,
    val spic: String, val urlImage: String, val checkFlag: String, val idCard: String, val owner: String, val phone: String, val time: Long,
) {
    var paid = false
    var report = ""
}
class ImMessage(val id: Long, val from: Long, val to: Long, val content: String, val contentType: String, val time: Long) {
    var read = false
}

class State {
    /** Milliseconds now; tests may move it. */
    var clock: () -> Long = System::currentTimeMillis
    fun now() = clock()
    private var lastId = 1000L
    fun nextId() = ++lastId
    fun orderSn(prefix: String) = prefix + formatTime(now(), "yyyyMMddHHmmss") + nextId()

    val users = LinkedHashMap<Long, User>()
    val tokens = HashMap<String, Long>()
    val smsCodes = HashMap<String, SmsCode>()
    val uploads = HashMap<String, Upload>()
    val notices = mutableListOf<Notice>()
    val noticeRead = HashMap<Long, MutableSet<Long>>()
    val noticeDeleted = HashMap<Long, MutableSet<Long>>()
    val freeRows = mutableListOf<FreeRow>()
    val defaulterHistory = mutableListOf<FreeRow>()
    val vipOrders = HashMap<String, VipOrder>()
    val requests = mutableListOf<LocationRequest>()
    val fixes = mutableListOf<Fix>()
    val fences = mutableListOf<Fence>()
    val fenceRecords = mutableListOf<FenceRecord>()
    val clockIns = mutableListOf<ClockIn>()
    val sos = mutableListOf<SosRecord>()
    /** The app version the update check offers; tests may raise it. */
    var latestVersion = LATEST_VERSION
    val complaints = mutableListOf<Complaint>()
    val refunds = mutableListOf<Refund>()
    val goods = LinkedHashMap<Long, Goods>()
    val collects = HashMap<Long, MutableMap<Long, Long>>()
    val browses = HashMap<Long, MutableMap<Long, Long>>()
    val cart = mutableListOf<CartLine>()
    val addresses = mutableListOf<Address>()
    val mallOrders = mutableListOf<MallOrder>()
    val invoices = mutableListOf<Invoice>()
    val carOrders = mutableListOf<CarOrder>()
    val messages = mutableListOf<ImMessage>()
    /** Open chat sockets per user id. */
    val sockets = HashMap<Long, MutableList<okhttp3.WebSocket>>()

    fun userByPhone(phone: String) = users.values.firstOrNull { it.phone == phone }
    fun vipNow(u: User): Int = if (u.vipEnd > now()) u.vipType else 0
    fun latestFix(userId: Long) = fixes.lastOrNull { it.userId == userId }

    /** Removes the user and everything that is theirs. */
    fun deleteUser(u: User) {
        users.remove(u.id)
        tokens.values.removeAll { it == u.id }
        listOf(freeRows, defaulterHistory).forEach { rows -> rows.removeAll { it.userId == u.id } }
        requests.removeAll { it.requesterId == u.id }
        fixes.removeAll { it.userId == u.id }
        fences.removeAll { it.ownerId == u.id }
        clockIns.removeAll { it.userId == u.id }
        sos.removeAll { it.userId == u.id }
        cart.removeAll { it.userId == u.id }
        addresses.removeAll { it.userId == u.id }
        collects.remove(u.id); browses.remove(u.id); noticeRead.remove(u.id); noticeDeleted.remove(u.id)
        messages.removeAll { it.from == u.id || it.to == u.id }
    }
}
