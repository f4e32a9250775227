/*
 * Turns server DTOs and time strings into display values for the authorization screens. Type codes
 * 1 to 4 map to a label, an action sentence and an icon path, and any other code gets a generic
 * fallback. Every time helper goes through parseAuthzTime, so an end time that cannot be parsed
 * counts as unlimited and not expired. The helpers also derive remaining days, remaining text and
 * a visual state, mask account strings, and copy DTO fields into UI models.
 */
package com.caldavia.sucha.ui.authz

import com.caldavia.sucha.core.net.AuthzListItemDto
import com.caldavia.sucha.core.net.AuthzRequestInfoDto
import com.caldavia.sucha.core.net.AuthzRequestItemDto
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.ceil

// ==================== 定位请求类型 ====================

fun authzRequestTypeLabel(type: Int): String = when (type) {
    // Codes 1 and 2 are the ones authzRequestTypeNeedsLocation treats as needing a map.
    1 -> "手机定位"
    2 -> "实时跟踪"
    3 -> "微信定位"
    4 -> "QQ定位"
    else -> "定位请求"
}

fun authzRequestTypeActionText(type: Int): String = when (type) {
    1 -> "请求查看您的手机位置"
    2 -> "请求实时跟踪您的位置"
    3 -> "通过微信请求查看您的位置"
    4 -> "通过 QQ 请求查看您的位置"
    else -> "请求查看您的位置"
}

fun authzRequestTypeIcon(type: Int): String = when (type) {
    1 -> "static/tech/round/home/haomaguishu.png"
    2 -> "static/tech/round/map/guiji.png"
    3 -> "static/tech/round/home/weixindingwei.png"
    4 -> "static/tech/round/home/qqdingwei.png"
    else -> "static/tech/round/mine/shouhu.png"
}

/** 该类型是否需要显示地图定位（手机定位 / 实时跟踪）。 */
fun authzRequestTypeNeedsLocation(type: Int): Boolean = type == 1 || type == 2

// ==================== 时间解析与格式化 ====================

private val AUTHZ_TIME_PATTERNS = arrayOf(
    "yyyy-MM-dd HH:mm:ss",
    "yyyy-MM-dd'T'HH:mm:ss",
    "yyyy-MM-dd HH:mm",
    "yyyy-MM-dd'T'HH:mm",
    "yyyy/MM/dd HH:mm:ss"
)

/** 将时间字符串解析为毫秒时间戳；无效/空值返回 null。 */
fun parseAuthzTime(raw: String?): Long? {
    // Null and blank input become empty, and the literal text "null" in any case is also treated
    // as absent.
    val s = raw?.trim().orEmpty()
    if (s.isEmpty() || s.equals("null", ignoreCase = true)) return null
    for (p in AUTHZ_TIME_PATTERNS) {
        // Patterns are tried in order, each with a new strict formatter using US locale and the
        // default time zone. A parse failure is swallowed so the next pattern gets a turn.
        val t = runCatching {
            SimpleDateFormat(p, Locale.US).apply { isLenient = false }.parse(s)?.time
        }.getOrNull()
        if (t != null) return t
    }
    return null
}

/** 把服务端时间字符串格式化为 yyyy-MM-dd HH:mm；无法解析时返回原值，空值返回占位。 */
fun formatAuthzTime(raw: String?, emptyText: String = "—"): String {
    val s = raw?.trim().orEmpty()
    if (s.isEmpty()) return emptyText
    // The result is reformatted to minute precision in the default locale, and unparsable text is
    // shown as it came.
    val ms = parseAuthzTime(s)
    return if (ms != null) {
        SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(ms))
    } else s
}

/** 授权结束时间是否已过（解析失败视为未过期）。 */
fun authzIsExpired(authEndTime: String?, now: Long = System.currentTimeMillis()): Boolean {
    // An end time equal to now already counts as expired.
    val ms = parseAuthzTime(authEndTime) ?: return false
    return ms <= now
}

/** 距结束时间的剩余天数（0 表示已过期，无法解析时为 null）。 */
fun authzRemainingDays(authEndTime: String?, now: Long = System.currentTimeMillis()): Int? {
    val ms = parseAuthzTime(authEndTime) ?: return null
    if (ms <= now) return 0
    // Rounds up, so 25 hours left gives 25/24 ≈ 1.04, which becomes 2 days. Any positive remainder
    // gives at least 1.
    return ceil((ms - now) / 86_400_000.0).toInt().coerceAtLeast(1)
}

/** 剩余时间文案：不足一天显示小时，否则显示天数；无法解析时为不限时。 */
fun authzRemainingText(authEndTime: String?, now: Long = System.currentTimeMillis()): String {
    val ms = parseAuthzTime(authEndTime) ?: return "不限时"
    val diff = ms - now
    return when {
        diff <= 0L -> "已过期"
        // Hours also round up, so 90 minutes gives 1.5, which becomes 2 hours.
        diff < 86_400_000L -> "剩余 ${ceil(diff / 3_600_000.0).toInt().coerceAtLeast(1)} 小时"
        else -> "剩余 ${ceil(diff / 86_400_000.0).toInt()} 天"
    }
}

/** 综合 state 与 endTime 判定视觉分组（过期优先生效）。 */
fun resolveAuthzState(stateRaw: Int, authEndTime: String?, now: Long = System.currentTimeMillis()): AuthzVisualState {
    // Expiry overrides states 1 and 0 only. Refused (2) stays refused, and unknown codes stay
    // UNKNOWN whatever the end time.
    val expired = authzIsExpired(authEndTime, now)
    return when (stateRaw) {
        1 -> if (expired) AuthzVisualState.EXPIRED else AuthzVisualState.AUTHORIZED
        0 -> if (expired) AuthzVisualState.EXPIRED else AuthzVisualState.PENDING
        2 -> AuthzVisualState.REFUSED
        else -> AuthzVisualState.UNKNOWN
    }
}

// ==================== 账号脱敏与模型映射 ====================

/** 账号脱敏：11 位手机号 → [前3]****[后4]；不超过 6 位保留首尾字符；更长的保留前 3 位与后 2 位。 */
fun maskAuthzAccount(raw: String?): String {
    val s = raw?.trim().orEmpty()
    if (s.isEmpty()) return "未知账号"
    // An 11-digit numeric string keeps its first 3 and last 4 digits, for example "12345678901"
    // becomes "123****8901".
    if (s.length == 11 && s.all { it.isDigit() }) {
        return "${s.substring(0, 3)}****${s.substring(7)}"
    }
    return when {
        // For example "a" becomes "a***", "ab" becomes "a***b", and "abcdefgh" becomes
        // "abc****gh".
        s.length <= 1 -> s + "***"
        s.length == 2 -> s.first().toString() + "***" + s.last()
        s.length <= 6 -> s.first().toString() + "***" + s.last()
        else -> s.take(3) + "****" + s.takeLast(2)
    }
}

/**
 * Fields are copied as they are, without masking or parsing.
 */
fun AuthzListItemDto.toEntry(): AuthzEntry = AuthzEntry(
    id = id,
    requesterRaw = requester,
    mobileRaw = mobile,
    requestType = requestType,
    stateRaw = state,
    authPlatform = authPlatform,
    authTime = authTime,
    authEndTime = authEndTime,
    createTime = createTime
)

fun AuthzRequestItemDto.toRecord(): AuthzRequestRecord = AuthzRequestRecord(
    requestId = requestId,
    requestType = requestType,
    state = state,
    mobile = mobile,
    wechat = wechat,
    qq = qq,
    gsd = gsd,
    latitude = latitude,
    longitude = longitude,
    authEndTime = authEndTime,
    createTime = createTime
)

/**
 * The type is the larger of requestType and type. Coordinates that are not numeric become null,
 * and the account falls back to mobile when receivePhone is blank.
 */
fun AuthzRequestInfoDto.toPosition(): AuthzPosition = AuthzPosition(
    requestId = requestId,
    requestType = requestType.coerceAtLeast(type),
    stateRaw = state,
    latitude = latitude.toDoubleOrNull(),
    longitude = longitude.toDoubleOrNull(),
    authTime = authTime,
    authEndTime = authEndTime,
    accountRaw = receivePhone.ifBlank { mobile }
)
