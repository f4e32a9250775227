package com.caldavia.sucha.core.net

import kotlinx.serialization.json.JsonElement

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

// 用户相关接口；所有方法返回 `User2Envelope<T>` 信封。
interface User2Service {

    // 上传文件（`common/safeUploadOSS`）：multipart 的 `file`
    // + `platForm`；返回 `{url,fileName}`。
    @Multipart
    @POST("common/safeUploadOSS")
    suspend fun uploadOss(
        @Part file: MultipartBody.Part,
        @Part("platForm") platForm: RequestBody,
    ): User2Envelope<User2OssUpload>

    // 发送验证码。
    @POST("api/send")
    suspend fun sendCode(@Body body: User2SendCodeBody): User2Envelope<JsonElement>

    // 检查更新。
    @GET("api/checkUpdateNew/{appVersion}/{channel}")
    suspend fun checkUpdate(
        @Path("appVersion") appVersion: String,
        @Path("channel") channel: String = "android",
    ): User2Envelope<User2UpdateInfo>

    // 关于我们。
    @GET("api/user/aboutUs/{type}")
    suspend fun aboutUs(
        @Path("type") type: Int,
        @Query("platForm") platForm: String = "android",
    ): User2Envelope<User2AboutUs>

    // 授权位置。
    @POST("api/location/authLocation")
    suspend fun authLocation(@Body body: User2AuthBody): User2Envelope<JsonElement>

    // 修改用户信息。
    @POST("api/user/updateUserInfo")
    suspend fun updateUserInfo(@Body body: User2UpdateInfoBody): User2Envelope<User2UserInfo>

    // 查询用户信息。
    @GET("api/user/getUserInfo")
    suspend fun getUserInfo(
        @Query("platForm") platForm: String = "android",
    ): User2Envelope<User2UserInfo>

    // 取消授权位置。
    @POST("api/location/cancelAuth")
    suspend fun cancelAuth(@Body body: AuthzCancelBody): User2Envelope<JsonElement>

    // 绑定手机号。
    @POST("api/bindPhone")
    suspend fun bindPhone(@Body body: User2BindPhoneBody): User2Envelope<JsonElement>

    // 我的授权位置列表。
    @GET("api/location/getMyAuth/{type}")
    suspend fun myAuth(
        @Path("type") type: Int,
        @Query("platForm") platForm: String = "android",
    ): User2Envelope<User2AuthPage>
}
