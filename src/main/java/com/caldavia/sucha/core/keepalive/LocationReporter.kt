package com.caldavia.sucha.core.keepalive

import com.caldavia.sucha.core.loc.LocationFix
import com.caldavia.sucha.core.net.Api
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * 把一次定位上报到 `api/location/receiveLocation`。HTTP 401 或信封 code 401 视为登录态失效。
 */
internal object LocationReporter {

    suspend fun report(fix: LocationFix, address: String): ReportResult = runCatching {
        val body = buildJsonObject {
            put("latitude", fix.latitude)
            put("longitude", fix.longitude)
            put("address", address)
            put("accuracy", fix.accuracyMeters)
            put("provider", fix.source)
            put("isMock", fix.isMock)
            put("time", fix.timeMillis)
            put("platForm", "android")
        }
        val response = Api.service.receiveLocation(body)
        val envelope = response.body()
        when {
            response.code() == 401 || envelope?.code == 401 -> ReportResult.Failure("登录状态已失效，请重新登录", unauthorized = true)
            !response.isSuccessful -> ReportResult.Failure("上报失败（HTTP ${response.code()}）")
            envelope == null -> ReportResult.Failure("上报失败：空响应")
            envelope.code != 200 -> ReportResult.Failure(envelope.msg.ifBlank { "上报失败(${envelope.code})" })
            else -> ReportResult.Success
        }
    }.getOrElse { ReportResult.Failure("网络异常：${it.message ?: it.javaClass.simpleName}") }
}
