/*
 * Builds the IM REST client from a lenient shared Json, an OkHttp client that adds the current
 * Session token to each request, and a lazy Retrofit service. uploadImage sends a content Uri's
 * bytes through that service and hands the envelope to unwrapIm, which returns data on code 200 or
 * throws. parseImTimeToMillis turns server times into milliseconds. Session.init must run before
 * the first request.
 */
package com.caldavia.sucha.core.im

import android.content.Context
import android.net.Uri
import com.caldavia.sucha.core.Session
import com.caldavia.sucha.core.net.backendUrl
import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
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
     * Unknown keys are skipped, and a null or invalid value for a field with a default takes that
     * default. Encoding writes defaults but leaves nulls out.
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
                // The token is read on every request, so login or logout takes effect without a
                // new client. It is sent raw and left off when empty.
                val req = chain.request().newBuilder().apply {
                    if (token.isNotEmpty()) header("Authorization", token)
                }.build()
                chain.proceed(req)
            }
            .build()
    }

    val service: ImService by lazy {
        // Created once, on first access. Trimming then appending keeps exactly one trailing slash,
        // which Retrofit requires of a base URL.
        Retrofit.Builder()
            .baseUrl(backendUrl("https://chat.example".trimEnd('/') + "/"))
            .client(okHttp)
            .addConverterFactory(
                json.asConverterFactory("application/json".toMediaType())
            )
            .build()
            .create(ImService::class.java)
    }

    /** 上传聊天图片到 OSS，返回链接；失败或为空返回 null。 */
    suspend fun uploadImage(context: Context, uri: Uri): String? = withContext(Dispatchers.IO) {
        // Any failure, including an ImApiException thrown by unwrapIm, is caught by runCatching
        // and gives null, as does a stream that cannot be opened or is empty.
        runCatching {
            val resolver = context.contentResolver
            val ins = resolver.openInputStream(uri) ?: return@withContext null
            val bytes = ins.use { it.readBytes() }
            if (bytes.isEmpty()) return@withContext null
            val mime = resolver.getType(uri) ?: "image/jpeg"
            // The extension follows a substring of the MIME type, so image/png gives png. Any
            // other type, including the image/jpeg default, gives jpg.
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

private val IM_TIME_FORMAT = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).apply {
    timeZone = TimeZone.getTimeZone("Asia/Shanghai")
}

private val IM_TIME_FORMAT_T = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.CHINA).apply {
    timeZone = TimeZone.getTimeZone("Asia/Shanghai")
}

/** 将接口返回的时间解析为毫秒时间戳（10 位秒级时间戳会换算为毫秒）；失败固定为 0。 */
fun parseImTimeToMillis(raw: String): Long {
    val s = raw.trim()
    if (s.isEmpty()) return 0L
    s.toLongOrNull()?.let { n ->
        return when {
            // Ten-digit values count as seconds, so 1700000000 becomes 1700000000000. Millisecond
            // values and all other numbers pass through unchanged.
            n in 1_000_000_000L..9_999_999_999L -> n * 1000L
            else -> n
        }
    }
    // Both patterns read the text as Asia/Shanghai time. A pattern that throws moves on to the
    // next one.
    for (sdf in listOf(IM_TIME_FORMAT, IM_TIME_FORMAT_T)) {
        try {
            return sdf.parse(s)?.time ?: continue
        } catch (_: Throwable) {
            // try next format
        }
    }
    return try {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.CHINA).apply {
            timeZone = TimeZone.getTimeZone("Asia/Shanghai")
        }
        sdf.parse(s)?.time ?: 0L
    } catch (_: Throwable) {
        0L
    }
}

@Throws(ImApiException::class)
fun <T> unwrapIm(envelope: ImEnvelope<T>): T? = with(envelope) {
    // Code 200 returns data, which may be null. Any other code throws, so 401 with a blank msg
    // gives the message 请求失败(401).
    if (code == 200) data else throw ImApiException(code, msg.ifBlank { "请求失败($code)" })
}
