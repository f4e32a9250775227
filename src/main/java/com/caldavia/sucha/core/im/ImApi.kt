package com.caldavia.sucha.core.im

import android.content.Context
import android.net.Uri
import com.caldavia.sucha.core.Session
import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Retrofit

/**
 * Retrofit 单例。Token 统一用 `Authorization` 头。
 * baseUrl 规范化为带尾斜杠。
 */
object ImApi {

    /**
     * Unknown fields are ignored, invalid values are coerced to defaults, nulls are omitted and
     * defaults are always encoded.
     */
    val json: Json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        coerceInputValues = true
        explicitNulls = false
        encodeDefaults = true
    }

    private val okHttp: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(25, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val token = Session.token
                // The token is read per request, so login changes apply without rebuilding the
                // client; an empty token sends no header.
                val req = chain.request().newBuilder().apply {
                    if (token.isNotEmpty()) header("Authorization", token)
                }.build()
                chain.proceed(req)
            }
            .build()
    }

    val service: ImService by lazy {
        // Retrofit requires baseUrl to end with '/'; trimming then appending keeps exactly one.
        Retrofit.Builder()
            .baseUrl("https://chat.example".trimEnd('/') + "/")
            .client(okHttp)
            .addConverterFactory(
                json.asConverterFactory("application/json".toMediaType())
            )
            .build()
            .create(ImService::class.java)
    }

    /** 上传聊天图片到 OSS，返回链接；失败或为空返回 null。 */
    suspend fun uploadImage(context: Context, uri: Uri): String? = withContext(Dispatchers.IO) {
        // Any thrown exception, including a failed upload, becomes null.
        runCatching {
            val resolver = context.contentResolver
            // These early returns exit withContext with null directly.
            val ins = resolver.openInputStream(uri) ?: return@withContext null
            val bytes = ins.use { it.readBytes() }
            if (bytes.isEmpty()) return@withContext null
            // An unknown type defaults to JPEG; the extension is picked by substring, so image/png
            // gives .png.
            val mime = resolver.getType(uri) ?: "image/jpeg"
            val ext = when {
                mime.contains("png") -> "png"
                mime.contains("webp") -> "webp"
                mime.contains("gif") -> "gif"
                else -> "jpg"
            }
            val part = MultipartBody.Part.createFormData(
                "file",
                "chat_${System.currentTimeMillis()}.$ext",
                bytes.toRequestBody(mime.toMediaType())
            )
            val categoryPart = "android".toRequestBody("text/plain".toMediaType())
            val up = unwrapIm(service.uploadOss(part, categoryPart))
            up?.url?.takeIf { it.isNotBlank() }
        }.getOrNull()
    }
}
