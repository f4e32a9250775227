/*
 * Declares suspend Retrofit POST endpoints under api/free and api/user. Each takes a JSON object
 * body and returns an ApiEnvelope wrapping a raw JsonElement, so the repository decides how to
 * read each payload.
 */
package com.caldavia.sucha.core.net

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * query2 结构化接口：被执行人 / 免费记录 / 公告详情。
 */
interface Query2Service {

    /**
     * Paths are relative, so they resolve against the base URL of the Retrofit instance.
     */
    @POST("api/free/defaulter_search")
    suspend fun defaulterSearch(@Body body: JsonObject): ApiEnvelope<JsonElement>

    @POST("api/free/defaulter_history")
    suspend fun defaulterHistory(@Body body: JsonObject): ApiEnvelope<JsonElement>

    @POST("api/free/myFreeList")
    suspend fun myFreeList(@Body body: JsonObject): ApiEnvelope<JsonElement>

    /** 被执行人配置，含提示文案 */
    @POST("api/free/getDefaulterConfig")
    suspend fun defaulterConfig(@Body body: JsonObject): ApiEnvelope<JsonElement>

    /** 公告详情 */
    @POST("api/user/readAppNotice")
    suspend fun readAppNotice(@Body body: JsonObject): ApiEnvelope<JsonElement>
}
