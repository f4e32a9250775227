/*
 * A stand-in for the Sucha app's backend, for tests and the start command. No real backend exists
 * here: this small server keeps its state in memory and computes every reply from the requests
 * (accounts, SMS codes, tokens, queries, location requests, fences, mall, VIP and car orders,
 * notices, chat history). SMS is never sent: a code is printed in the log and returned by
 * GET /__stub/sms?mobile=... . Payments always come back unpaid.
 *
 * The first path segment is the host the app meant (sucha.example, api.example, ...), the rest is
 * the path as the app's clients call it: http://127.0.0.1:<port>/<host>/<path>.
 * Start: main(args) with the port as first argument; tests use StubServer().start(0).
 */
package com.caldavia.sucha.stubserver

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.net.InetAddress
import java.net.URLDecoder

/** The hosts whose paths the app's backend clients call; each serves every backend path. */
val BACKEND_HOSTS = setOf(
    "sucha.example", "api.example", "service.example", "mall.example", "chat.example",
    "support.example", "kefu.example",
)
const val OPEN_METEO_HOST = "api.open-meteo.com"

class Upload(val name: String, val mime: String, val bytes: ByteArray)

/** One request as the handlers see it: body keys and query keys are read alike. */
class Call(
    val server: StubServer,
    val method: String,
    val host: String,
    val path: String,
    val params: Map<String, String>,
    val query: Map<String, String>,
    val body: JsonObject,
    val files: Map<String, Upload>,
    val token: String,
    val user: User?,
) {
    val me: User get() = user!!

    fun element(vararg keys: String): JsonElement? =
        keys.firstNotNullOfOrNull { k -> body[k]?.takeIf { it !is JsonNull } ?: query[k]?.let(::JsonPrimitive) }

    fun str(vararg keys: String): String =
        keys.firstNotNullOfOrNull { k ->
            (body[k] as? JsonPrimitive)?.contentOrNull ?: query[k] ?: params[k]
        }?.trim().orEmpty()

    fun double(vararg keys: String): Double? = str(*keys).toDoubleOrNull()
    fun long(vararg keys: String): Long = double(*keys)?.toLong() ?: 0L
    fun int(vararg keys: String): Int = long(*keys).toInt()
    fun longs(key: String): List<Long> =
        (body[key] as? JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.contentOrNull?.toDoubleOrNull()?.toLong() }.orEmpty()
    fun strings(key: String): List<String> =
        (body[key] as? JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.contentOrNull }.orEmpty()
    fun objects(key: String): List<JsonObject> = (body[key] as? JsonArray)?.filterIsInstance<JsonObject>().orEmpty()
}

sealed interface Reply {
    class Json(val element: JsonElement, val status: Int = 200) : Reply
    class Text(val text: String, val mime: String = "text/html; charset=utf-8", val status: Int = 200) : Reply
    class Bytes(val bytes: ByteArray, val mime: String) : Reply
    /** A ready response, e.g. a WebSocket upgrade. */
    class Raw(val response: MockResponse) : Reply
}

fun ok(data: Any? = null, msg: String = "操作成功"): Reply =
    Reply.Json(jsonOf("code" to 200, "msg" to msg, "data" to data))

fun fail(msg: String, code: Int = 500): Reply = Reply.Json(jsonOf("code" to code, "msg" to msg, "data" to null))

/** A table page: `{code, msg, total, rows}`. */
fun page(rows: List<Any?>, total: Int = rows.size): Reply =
    Reply.Json(jsonOf("code" to 200, "msg" to "查询成功", "total" to total, "rows" to rows))

fun notFound(): Reply = Reply.Json(jsonOf("code" to 404, "msg" to "Not Found"), status = 404)

fun <T> List<T>.pageOf(pageNum: Int, pageSize: Int): List<T> =
    drop((pageNum.coerceAtLeast(1) - 1) * pageSize.coerceAtLeast(1)).take(pageSize.coerceAtLeast(1))

/** Kotlin values to JSON: maps, lists, numbers, strings, booleans, JsonElements and null. */
fun Any?.toJson(): JsonElement = when (this) {
    null -> JsonNull
    is JsonElement -> this
    is String -> JsonPrimitive(this)
    is Number -> JsonPrimitive(this)
    is Boolean -> JsonPrimitive(this)
    is Map<*, *> -> JsonObject(entries.associate { (k, v) -> k.toString() to v.toJson() })
    is Iterable<*> -> JsonArray(map { it.toJson() })
    else -> JsonPrimitive(toString())
}

fun jsonOf(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject(pairs.associate { (k, v) -> k to v.toJson() })

class Route(
    val method: String,
    val pattern: List<String>,
    val hosts: Set<String>,
    val auth: Boolean,
    val handler: Call.() -> Reply,
)

/** The small router: "GET api/user/aboutUs/{type}" patterns, matched per host. */
class Router {
    private val routes = mutableListOf<Route>()

    fun get(pattern: String, auth: Boolean = true, hosts: Set<String> = BACKEND_HOSTS, handler: Call.() -> Reply) =
        add("GET", pattern, auth, hosts, handler)

    fun post(pattern: String, auth: Boolean = true, hosts: Set<String> = BACKEND_HOSTS, handler: Call.() -> Reply) =
        add("POST", pattern, auth, hosts, handler)

    /** GET and POST alike. */
    fun any(pattern: String, auth: Boolean = true, hosts: Set<String> = BACKEND_HOSTS, handler: Call.() -> Reply) {
        add("GET", pattern, auth, hosts, handler)
        add("POST", pattern, auth, hosts, handler)
    }

    private fun add(method: String, pattern: String, auth: Boolean, hosts: Set<String>, handler: Call.() -> Reply) {
        routes += Route(method, pattern.split('/'), hosts, auth, handler)
    }

    fun match(method: String, host: String, segments: List<String>): Pair<Route, Map<String, String>>? {
        for (route in routes) {
            if (route.method != method || host !in route.hosts || route.pattern.size != segments.size) continue
            val params = HashMap<String, String>()
            val matches = route.pattern.indices.all { i ->
                val p = route.pattern[i]
                if (p.startsWith("{")) { params[p.trim('{', '}')] = segments[i]; true } else p == segments[i]
            }
            if (matches) return route to params
        }
        return null
    }

    fun run(route: Route, call: Call): Reply {
        if (route.auth && call.user == null) return fail("登录状态已失效，请重新登录", 401)
        return route.handler(call)
    }
}

class StubServer {
    val state = State()
    private val router = Router()
    private val web = MockWebServer()
    val json = Json { ignoreUnknownKeys = true; isLenient = true }

    /** Logged lines go here as well as to stdout; tests may read them. */
    val log = mutableListOf<String>()

    init {
        router.get("sms", auth = false, hosts = setOf("__stub")) {
            val mobile = str("mobile", "phone")
            val code = state.smsCodes[mobile] ?: return@get notFound()
            Reply.Json(jsonOf("mobile" to mobile, "code" to code.code))
        }
        accountRoutes(router)
        contentRoutes(router)
        queryRoutes(router)
        vipRoutes(router)
        locationRoutes(router)
        fenceRoutes(router)
        weatherRoutes(router)
        mallRoutes(router)
        carRoutes(router)
        chatRoutes(router)
        web.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = handle(request)
        }
    }

    fun log(line: String) {
        synchronized(log) { log += line }
        println("[stub-server] $line")
    }

    /** Starts on 127.0.0.1; port 0 takes a free one. */
    fun start(port: Int = 0): StubServer {
        web.start(InetAddress.getByName("127.0.0.1"), port)
        log("listening on $url")
        return this
    }

    val port: Int get() = web.port
    val url: String get() = "http://127.0.0.1:${web.port}"

    fun shutdown() = web.shutdown()

    private fun handle(request: RecordedRequest): MockResponse {
        val target = request.requestUrl ?: return toResponse(notFound())
        val segments = target.pathSegments.filter { it.isNotEmpty() }
        if (segments.isEmpty()) return toResponse(notFound())
        val host = segments[0]
        val method = request.method ?: "GET"
        val (route, params) = router.match(method, host, segments.drop(1)) ?: run {
            log("404 $method ${target.encodedPath}")
            return toResponse(notFound())
        }
        val query = target.queryParameterNames.associateWith { target.queryParameter(it).orEmpty() }
        val contentType = request.getHeader("Content-Type").orEmpty()
        val files = HashMap<String, Upload>()
        val body: JsonObject = when {
            contentType.startsWith("multipart/") -> readMultipart(request, contentType, files)
            contentType.startsWith("application/x-www-form-urlencoded") -> JsonObject(
                request.body.readUtf8().split('&').filter { '=' in it }.associate {
                    URLDecoder.decode(it.substringBefore('='), "UTF-8") to
                        JsonPrimitive(URLDecoder.decode(it.substringAfter('='), "UTF-8"))
                },
            )
            else -> request.body.readUtf8().let { text ->
                runCatching { json.parseToJsonElement(text) as JsonObject }.getOrDefault(JsonObject(emptyMap()))
            }
        }
        val reply = synchronized(state) {
            val token = request.getHeader("Authorization").orEmpty().trim()
            val user = state.tokens[token]?.let { state.users[it] }
            val call = Call(this, method, host, segments.drop(1).joinToString("/"), params, query, body, files, token, user)
            runCatching { router.run(route, call) }.getOrElse { e ->
                log("error on ${call.path}: $e")
                fail("服务器内部错误：${e.message}")
            }
        }
        return toResponse(reply)
    }

    private fun readMultipart(request: RecordedRequest, contentType: String, files: MutableMap<String, Upload>): JsonObject {
        val boundary = contentType.toMediaTypeOrNull()?.parameter("boundary") ?: return JsonObject(emptyMap())
        val fields = HashMap<String, JsonElement>()
        MultipartReader(request.body, boundary).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: break
                val disposition = part.headers["Content-Disposition"].orEmpty()
                val name = Regex("name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: continue
                val fileName = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
                val bytes = part.body.readByteArray()
                if (fileName != null) files[name] = Upload(fileName, part.headers["Content-Type"] ?: "application/octet-stream", bytes)
                else fields[name] = JsonPrimitive(String(bytes))
            }
        }
        return JsonObject(fields)
    }

    private fun toResponse(reply: Reply): MockResponse = when (reply) {
        is Reply.Json -> MockResponse().setResponseCode(reply.status)
            .setHeader("Content-Type", "application/json; charset=utf-8").setBody(reply.element.toString())
        is Reply.Text -> MockResponse().setResponseCode(reply.status).setHeader("Content-Type", reply.mime).setBody(reply.text)
        is Reply.Bytes -> MockResponse().setHeader("Content-Type", reply.mime).setBody(Buffer().write(reply.bytes))
        is Reply.Raw -> reply.response
    }
}

fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toIntOrNull() ?: 8080
    StubServer().start(port)
    Thread.currentThread().join()
}
