package com.caldavia.sucha.core.net

import kotlinx.serialization.json.JsonElement
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** mall.example: order detail and actions, logistics, customer service (Mall2Api). */
interface Mall2Service {
    @GET("message/getCustomerServiceInfo")
    suspend fun customerService(@Query("platForm") platForm: String = "android"): Mall2Envelope<Mall2CustomerService>

    /** type 8 lists every status; orderSn narrows the list to that order. */
    @GET("api/mallOrder/list")
    suspend fun orderList(
        @Query("orderStatus") type: Int = 8,
        @Query("orderSn") orderSn: String = "",
        @Query("platForm") platForm: String = "android",
    ): Mall2Envelope<List<Mall2OrderRow>>

    @GET("api/mallOrder/detail")
    suspend fun orderDetail(
        @Query("id") id: Long,
        @Query("platForm") platForm: String = "android",
    ): Mall2Envelope<Mall2OrderDetail>

    @POST("api/mallOrder/pay")
    suspend fun orderPay(@Body body: MallPayBody): Mall2Envelope<JsonElement>

    @POST("api/mallOrder/cancel")
    suspend fun orderCancel(@Body body: Mall2OrderSnBody): Mall2Envelope<JsonElement>

    @POST("api/mallOrder/delete")
    suspend fun orderDelete(@Body body: Mall2OrderSnBody): Mall2Envelope<JsonElement>

    @POST("api/mallOrder/refund")
    suspend fun orderRefund(@Body body: Mall2OrderSnBody): Mall2Envelope<JsonElement>

    @POST("api/mallOrder/confirm")
    suspend fun orderConfirm(@Body body: Mall2OrderSnBody): Mall2Envelope<JsonElement>

    @GET("api/mallOrder/logistics")
    suspend fun logistics(
        @Query("orderSn") orderSn: String,
        @Query("platForm") platForm: String = "android",
    ): Mall2Envelope<JsonElement>
}
