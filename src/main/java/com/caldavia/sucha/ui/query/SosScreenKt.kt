package com.caldavia.sucha.ui.query

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.caldavia.sucha.core.loc.CoordTransform
import com.caldavia.sucha.core.net.Api
import com.caldavia.sucha.ui.common.toast
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

suspend fun doSend(
    sending: MutableState<Boolean>,
    phone: MutableState<String>,
    prefs: SharedPreferences,
    context: Context,
    onUnauthorized: () -> Unit,
    done: MutableState<Boolean>,
    loading: MutableState<Boolean>,
    refreshing: MutableState<Boolean>,
    empty: MutableState<Boolean>,
    records: MutableState<List<SosRecord>>,
    page: MutableIntState,
    hasMore: MutableState<Boolean>,
    loadingMore: MutableState<Boolean>,
    lat: Double,
    lng: Double
) {
    // A send already in flight makes a second call return at once. The flag is reset in the
    // finally block even when the request throws.
    if (sending.value) return
    sending.value = true

    // Whatever happens below, the sending flag is cleared again
    try {
        // 提交前转为 GCJ-02
        val (glat, glng) = CoordTransform.wgs84ToGcj02(lat, lng)

        val result = runCatching {
            Api.service.sos(
                buildJsonObject {
                    put("phone", phone.value)
                    put("type", 4)
                    put("latitude", glat)
                    put("longitude", glng)
                    put("platForm", "android")
                }
            )
        }

        result.onSuccess { data ->
            val okCode = data.code == 200 || data.code == 0
            // Both 200 and 0 count as success. 401 goes to onUnauthorized instead of showing an
            // error toast.
            if (okCode) {
                // The number is saved only after a successful send.
                prefs.edit().putString("last_mobile", phone.value).apply()
                toast(context, "求救已发送")
                done.value = true
                // Reload page 1 as a refresh so the new record appears in the history.
                loadHistory(
                    loading, refreshing, empty, records, page, hasMore,
                    onUnauthorized, loadingMore, 1, true
                )
            } else if (data.code == 401) {
                onUnauthorized()
            } else {
                toast(context, data.msg.ifBlank { "发送失败(${data.code})" })
            }
        }.onFailure { e ->
            if (isUnauthorized(e)) {
                onUnauthorized()
            } else {
                toast(context, friendlyHint(e, "网络异常，求救发送失败"))
            }
        }
    } finally {
        sending.value = false
    }
}

/**
 * 生成紧急求救短信正文。
 */
private fun smsSosText(location: MutableState<String>, lat: Double?, lng: Double?): String {
    // A blank address falls back to a note pointing the reader to the coordinates.
    val addr = location.value.ifBlank { "定位中（请以坐标为准）" }

    // 坐标按传入值原样标注
    val latLngGcj = if (lat != null && lng != null)
        // Locale.US keeps a dot as the decimal separator on any device, so 39.9087 becomes
        // "39.908700".
        String.format(Locale.US, "%.6f, %.6f", lat, lng) else "暂未获取"

    // 高德标注链接，position 为 经度,纬度
    val deepLink = if (lat != null && lng != null) {
        val lngStr = String.format(Locale.US, "%.6f", lng)
        val latStr = String.format(Locale.US, "%.6f", lat)
        "https://uri.amap.com/marker?position=$lngStr,$latStr&name=我的位置"
    } else ""

    val sb = StringBuilder()
    sb.append("【速查定位 SOS 求救】我遇到紧急情况，请尽快联系我！\n")
    sb.append("位置：").append(addr).append("\n")
    sb.append("坐标：").append(latLngGcj)
    // Without coordinates the map line is left out entirely.
    if (deepLink.isNotBlank()) {
        sb.append("\n地图：").append(deepLink)
    }
    sb.append(
        "\n时间：" + SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
            .format(Date())
    )
    return sb.toString()
}
