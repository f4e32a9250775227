package com.caldavia.sucha.ui.authz

import com.caldavia.sucha.core.net.AuthzApi
import com.caldavia.sucha.core.net.AuthzCancelBody
import com.caldavia.sucha.core.net.AuthzDecisionBody
import com.caldavia.sucha.core.net.AuthzGrantBody
import com.caldavia.sucha.core.net.AuthzRequestInfoBody
import com.caldavia.sucha.core.net.AuthzRequestListBody
import com.caldavia.sucha.core.net.authzData

/**
 * 授权相关接口封装（AuthzApi）：失败时抛 ApiException（401 = 登录失效）。
 *
 * loadMyAuth 的 page 即 getMyAuth/{type}：0 待授权 · 1 已授权 · 2 全部；
 * loadRequestHistory 的 page 即请求类型：1 手机定位 · 2 实时跟踪 · 3 微信 · 4 QQ。
 */
object AuthzRepository {
    /** 发给我的定位请求。 */
    suspend fun loadMyAuth(page: Int): AuthzListResult =
        AuthzListResult(AuthzApi.service.getMyAuth(page).authzData()?.list.orEmpty().map { it.toEntry() })

    /** 我发出的定位请求（对方授权期内带对方位置）。 */
    suspend fun loadRequestHistory(page: Int): AuthzHistoryResult {
        val envelope = AuthzApi.service.getRequestList(AuthzRequestListBody(type = page))
        return AuthzHistoryResult(envelope.authzData().map { it.toRecord() }, envelope.isShow)
    }

    /** 同意并授权 days 天；手机定位 / 实时跟踪带上本机位置。 */
    suspend fun grant(entry: AuthzEntry, days: Int, latitude: Double?, longitude: Double?) {
        AuthzApi.service.authLocation(
            AuthzGrantBody(entry.id, authTimeDay = days, requestType = entry.requestType, latitude = latitude, longitude = longitude),
        ).authzData()
    }

    suspend fun refuse(requestId: Long) {
        AuthzApi.service.refuseLocation(AuthzDecisionBody(requestId, authCode = 2)).authzData()
    }

    /** 解除授权（请求方或被请求方均可）。 */
    suspend fun cancel(requestId: Long) {
        AuthzApi.service.cancelAuth(AuthzCancelBody(requestId)).authzData()
    }

    /** 对方的位置（仅授权期内有座标）。 */
    suspend fun requestInfo(record: AuthzRequestRecord): AuthzPosition =
        AuthzApi.service.requestInfo(AuthzRequestInfoBody(record.requestType, record.requestId)).authzData()!!.toPosition()
}
