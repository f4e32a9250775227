/*
 * Sets up the shared JSON settings and a lazily built Retrofit service whose HTTP client attaches
 * the current session token to every request. Top-level helpers read loosely shaped server JSON by
 * trying several alternative key names in order and falling back to empty strings, zero or null
 * instead of failing. The defaulter and history parsers combine these helpers into model objects.
 * Throwable extensions sort failures by HTTP status and turn them into user-facing messages.
 */
package com.caldavia.sucha.core.net

import com.caldavia.sucha.core.Session
import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import java.io.IOException
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit

/**
 * Retrofit 入口：带 Session token 头与 JSON 转换。
 */
object Query2Api {
    /**
     * Lenient settings: unknown keys are ignored, a null for a non-nullable field with a default
     * takes the default, and encodeDefaults makes defaults such as PlatformBody's platform
     * actually get sent.
     */
    val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        coerceInputValues = true
        explicitNulls = false
        encodeDefaults = true
    }

    /**
     * Built only on first use of service; the interceptor reads Session.token per request, so a
     * token set after login applies without rebuilding the client.
     */
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(25, TimeUnit.SECONDS)
            .writeTimeout(25, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val token = Session.token
                val req = chain.request().newBuilder().apply {
                    // An empty token adds no Authorization header at all, rather than an empty
                    // one.
                    if (token.isNotEmpty()) header("Authorization", token)  // token 原样放入，不带 Bearer
                }.build()
                chain.proceed(req)
            }
            .addInterceptor(HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.NONE })
            .build()
    }

    /** baseUrl 去掉末尾 '/' 后补 '/' 以幂等处理。 */
    val service: Query2Service by lazy {
        // Retrofit rejects a base URL without a trailing slash, so exactly one is ensured before
        // the value goes through backendUrl.
        val base = backendUrl("https://api.example".trimEnd('/') + "/")
        Retrofit.Builder()
            .baseUrl(base)
            .client(client)
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build()
            .create(Query2Service::class.java)
    }
}

/** First non-blank primitive value among [keys], or an empty string. */
fun JsonObject.textOf(vararg keys: String): String {
    // Keys are tried in the given order and the first usable value wins, e.g. {"a":"
    // ","b":"null","c":" 7 "} with keys a, b, c gives "7"; objects and arrays count as unusable.
    for (k in keys) {
        val v = this[k]
        if (v == null || v is JsonNull) continue
        val raw = (v as? JsonPrimitive)?.contentOrNull?.trim().orEmpty()
        if (raw.isNotEmpty() && !raw.equals("null", ignoreCase = true)) return raw
    }
    return ""
}

/**
 * Commas are removed and the text is parsed as a double, then truncated, so "1,234.9" becomes
 * 1234; missing or unparsable text gives 0.
 */
fun JsonObject.longOf(vararg keys: String): Long =
    textOf(*keys).replace(",", "").toDoubleOrNull()?.toLong() ?: 0L

/** Objects of an array, or of the array wrapped in "rows", "data" or "list". */
fun JsonElement?.objectList(): List<JsonObject> {
    val el = this
    if (el == null || el is JsonNull) return emptyList()
    if (el is JsonArray) return el.mapNotNull { (it as? JsonObject) }
    if (el is JsonObject) {
        // Wrapper keys are checked as rows, then data, then list; the first present one is used,
        // and recursion unwraps nesting like {"data":{"rows":[...]}}.
        val inner = el["rows"] ?: el["data"] ?: el["list"]
        if (inner != null && inner !is JsonNull && inner !== el) return inner.objectList()
    }
    return emptyList()
}

fun parseDefaulterResult(el: JsonElement?): DefaulterResult? {
    if (el == null || el is JsonNull) return null
    // Accepts either an object or a string holding JSON object text; blank, "null", unparsable or
    // non-object input yields null.
    val map: JsonObject = when (el) {
        is JsonObject -> el
        is JsonPrimitive -> {
            val text = el.contentOrNull?.trim().orEmpty()
            if (text.isEmpty() || text.equals("null", ignoreCase = true)) return null
            runCatching { Query2Api.json.parseToJsonElement(text) }.getOrNull() as? JsonObject ?: return null
        }
        else -> return null
    }
    // A nested res_data that parses to a result takes precedence; if it yields null, this object's
    // own fields are used.
    map["res_data"].takeIf { it != null && it !is JsonNull }?.let { parseDefaulterResult(it) }
        ?.let { return it }
    val casesJson = map["h_list"] ?: map["list"] ?: map["cases"]
    // The case list may be a real array or a string containing array JSON; a string that fails to
    // parse gives no cases.
    val rows = when (casesJson) {
        is JsonArray -> casesJson.mapNotNull { it as? JsonObject }
        is JsonPrimitive -> {
            val s = casesJson.content
            (runCatching { Query2Api.json.parseToJsonElement(s) }.getOrNull() as? JsonArray)
                ?.mapNotNull { it as? JsonObject }
                .orEmpty()
        }
        else -> emptyList()
    }
    val cases = rows.map { it.toDefaulterCase() }.filter { it.hasContent }
    val realname = map.textOf("h_realname", "realname", "keyword", "name")
    // Null is returned only when there is neither a name nor any case with content.
    if (realname.isBlank() && cases.isEmpty()) return null
    return DefaulterResult(subject = realname, cases = cases)
}

/**
 * Each field tries snake_case and camelCase spellings; a missing field becomes an empty string.
 */
private fun JsonObject.toDefaulterCase(): DefaulterCase =
    DefaulterCase(
        legalperson = textOf("legalperson", "legal_person", "legalPerson"),
        age = textOf("age"),
        sex = textOf("sex"),
        baseonno = textOf("baseonno", "base_on_no"),
        baseonorg = textOf("baseonorg", "base_on_org"),
        caseno = textOf("caseno", "case_no"),
        court = textOf("court"),
        description = textOf("description", "desc"),
        filingdate = textOf("filingdate", "filing_date"),
        duty = textOf("duty"),
        performance = textOf("performance"),
        pubdate = textOf("pubdate", "pub_date"),
    )

fun parseDefaulterHistory(data: JsonElement?): List<DefaulterHistoryItem> =
    data.objectList().mapIndexed { index, o ->
        DefaulterHistoryItem(
            id = o.longOf("id").takeIf { it > 0 } ?: (index + 1).toLong(),
            keyword = o.textOf("keyword", "h_realname", "realname", "name"),
            createTime = o.textOf("create_time", "createTime", "time"),
            result = parseDefaulterResult(o["res_data"] ?: o["res"] ?: o["result"]),
        )
    }

/**
 * Surrounding whitespace is ignored; a blank status has its own label, and every other
 * unrecognized code shares the final fallback text.
 */
fun onlineStateText(status: String): String =
    when (status.trim()) {
        "1" -> "正常"
        "2" -> "单停/停机/预销号"
        "3" -> "在网不可用"
        "" -> "未知状态"
        else -> "销号/未启用"
    }

fun parseFreeQueryHistory(data: JsonElement?): List<FreeQueryHistoryRecord> =
    data.objectList().mapIndexed { index, o ->
        val status = o.textOf("status", "state", "result_status", "stateCode")
        FreeQueryHistoryRecord(
            id = o.longOf("id").takeIf { it > 0 } ?: (index + 1).toLong(),
            phone = o.textOf("phone", "mobile"),
            stateText = o.textOf("state_msg", "stateMsg", "statusMsg").ifBlank {
                onlineStateText(status)
            },
            stateColor = o.textOf("msg_color", "msgColor", "color"),
            createTime = o.textOf("createTime", "create_time", "time"),
        )
    }

/**
 * && binds tighter than ||, so each type is checked together with its own code.
 */
fun Throwable.isQuery2Unauthorized(): Boolean =
    this is ApiException && this.code == 401 ||
        this is retrofit2.HttpException && this.code() == 401

fun Throwable.isQuery2EndpointMissing(): Boolean =
    when (this) {
        is ApiException -> code == 404 || code == 405
        is retrofit2.HttpException -> code() == 404 || code() == 405 || code() == 501
        else -> false
    }

fun Throwable.query2ErrorText(): String =
    when (this) {
        is ApiException ->
            when (code) {
                401 -> "登录状态已失效，请重新登录"
                404, 405 -> "接口暂不可用（$code）"
                else -> message?.takeIf { it.isNotBlank() } ?: "请求失败（$code）"
            }
        is retrofit2.HttpException ->
            when (code()) {
                401 -> "登录状态已失效，请重新登录"
                404, 405 -> "接口暂不可用（HTTP ${code()}）"
                500, 502, 503 -> "服务暂时不可用（HTTP ${code()}）"
                else -> "请求失败（HTTP ${code()}）"
            }
        is SocketTimeoutException -> "网络超时，请稍后重试"
        is IOException -> "网络连接失败，请检查网络后重试"
        else -> message?.takeIf { it.isNotBlank() } ?: "请求失败，请稍后重试"
    }
