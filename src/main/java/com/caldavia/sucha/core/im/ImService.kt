/*
 * Declares Retrofit suspend endpoints for customer-service info, the conversation list, paged
 * private history and a file upload; the three GET calls send platForm as a query defaulting to
 * "android".
 */
package com.caldavia.sucha.core.im

import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface ImService {
    @GET("message/getCustomerServiceInfo")
    suspend fun customerServiceInfo(
        @Query("platForm") platForm: String = "android",
    ): ImEnvelope<ImCustomerService>

    @GET("message/getPrivateMessageList")
    suspend fun conversations(
        @Query("platForm") platForm: String = "android",
    ): ImConversationPage

    /**
     * Fetches one page of history for senderId; pageNum defaults to 1 and pageSize to 200.
     */
    @GET("message/getPrivateMessageContextList")
    suspend fun privateHistory(
        @Query("type") type: String = "PRIVATE",
        @Query("senderId") senderId: Long,
        @Query("pageNum") pageNum: Int = 1,
        @Query("pageSize") pageSize: Int = 200,
        @Query("platForm") platForm: String = "android",
    ): ImHistoryPage

    /**
     * Sends the file and platForm as multipart parts; platForm has no default here, so the caller
     * must build its RequestBody.
     */
    @Multipart
    @POST("common/safeUploadOSS")
    suspend fun uploadOss(
        @Part file: MultipartBody.Part,
        @Part("platForm") platForm: RequestBody,
    ): ImEnvelope<ImOssUpload>
}
