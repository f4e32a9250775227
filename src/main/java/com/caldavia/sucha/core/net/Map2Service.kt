package com.caldavia.sucha.core.net

import kotlinx.serialization.json.JsonElement
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 地图 2 组（围栏 / 轨迹回放 / 指南针）网络契约。
 */
interface Map2Service {

    /** 围栏列表 */
    @GET("api/geoFence/myFences")
    suspend fun myFences(@Query("platForm") platForm: String = "android"): ApiEnvelope<List<FenceItem>>

    /** 围栏打卡记录 */
    @GET("api/geoFence/queryRecord")
    suspend fun fenceRecords(
        @Query("fenceId") fenceId: Long,
        @Query("platForm") platForm: String = "android"
    ): ApiEnvelope<List<FenceRecordItem>>

    /** 指南针图片列表 */
    @GET("api/location/getCompassList")
    suspend fun compassList(@Query("platForm") platForm: String = "android"): ApiEnvelope<List<String>>

    /** 轨迹回放：区间内的轨迹点 */
    @GET("api/location/getLocationList")
    suspend fun locationList(
        @Query("startTime") startTime: String,
        @Query("endTime") endTime: String,
        @Query("platForm") platForm: String = "android"
    ): JsonElement

    /** 提交请求信息 */
    @POST("api/location/requestInfo")
    suspend fun requestInfo(@Body body: RequestInfoBody): ApiEnvelope<RequestInfoData>

    /** 打卡记录（分页） */
    @GET("api/location/getClockInList")
    suspend fun clockInList(
        @Query("platForm") platForm: String = "android",
        @Query("pageNum") pageNum: Int = 1,
        @Query("lockInDate") lockInDate: String? = null
    ): ClockInPage
}
