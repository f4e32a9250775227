package com.caldavia.sucha.core.net

import kotlinx.serialization.json.JsonElement
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * 隐私授权相关接口。
 *
 * 接口清单：
 * - POST /api/location/requestInfo
 * - POST /api/location/authLocation
 * - POST /api/location/getRequestList
 * - GET /api/location/getMyAuth/{type}
 * - POST /api/location/cancelAuth
 */
interface AuthzService {
    @POST("api/location/requestInfo")
    suspend fun requestInfo(@Body body: AuthzRequestInfoBody): AuthzEnvelope<AuthzRequestInfoDto>

    @POST("api/location/authLocation")
    suspend fun authLocation(@Body body: AuthzGrantBody): AuthzEnvelope<JsonElement>

    @POST("api/location/authLocation")
    suspend fun refuseLocation(@Body body: AuthzDecisionBody): AuthzEnvelope<JsonElement>

    @POST("api/location/getRequestList")
    suspend fun getRequestList(@Body body: AuthzRequestListBody): AuthzRequestListEnvelope

    @GET("api/location/getMyAuth/{type}")
    suspend fun getMyAuth(
        @Path("type") type: Int,
        @Query("platForm") platForm: String = "android",
    ): AuthzEnvelope<AuthzListDataDto>

    @POST("api/location/cancelAuth")
    suspend fun cancelAuth(@Body body: AuthzCancelBody): AuthzEnvelope<JsonElement>
}
