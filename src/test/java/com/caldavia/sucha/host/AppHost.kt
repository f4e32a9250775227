package com.caldavia.sucha.host

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.Service
import android.content.ComponentName
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Canvas
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.swipe
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.test.swipeUp
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.caldavia.sucha.MainActivity
import com.caldavia.sucha.stubserver.StubServer
import com.caldavia.sucha.testing.goOnline
import com.caldavia.sucha.ui.home.HomeJsBridge
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URI
import java.net.URL
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.Locale
import java.util.concurrent.CompletableFuture
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.system.exitProcess
import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowToast

/**
 * Not a test (surefire's default includes skip the name): the start command. It starts the
 * stand-in server in-process, points the app at it (`sucha.server`), gives the device a position,
 * launches SuchaApp + MainActivity through the manifest (with the `next_route` extra from
 * -Dapp.route) and keeps it running, driven over HTTP on 127.0.0.1 until /quit (or -Dapp.seconds=N).
 *
 *   mvn -q test-compile exec:exec@run-app [-Dapp.route=vip] [-Dapp.lat=39.9087 -Dapp.lng=116.3975] [-Dapp.address=…]
 *   curl 127.0.0.1:8765/tree                        semantics tree as text
 *   curl -o screen.png 127.0.0.1:8765/screenshot    PNG of the window
 *   curl '127.0.0.1:8765/click?text=同意并继续'       click the node with that text (&index=N, or desc= for an icon)
 *   curl '127.0.0.1:8765/input?text=请输入&value=x'   type into the field showing that text (&index=N, &replace=1)
 *   curl '127.0.0.1:8765/tap?x=100&y=200'           a finger at window pixels; /swipe?dir=up drags the screen
 *                                                   (left/right from the middle, or from the node showing &text=)
 *   curl '127.0.0.1:8765/heading?deg=90'            the heading the compass reads
 *   curl '127.0.0.1:8765/web'                       the home page's tiles; /web?open=手机定位 taps one, /web?tab=1
 *   curl '127.0.0.1:8765/route?to=settings'         deliver a new `next_route` intent
 *   curl '127.0.0.1:8765/sms?mobile=13812345678'    the SMS code the stand-in keeps for that number
 *   curl 127.0.0.1:8765/back ; curl 127.0.0.1:8765/quit
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// 320dp wide, the platform's preferred dialog width: on a wider display Robolectric gives a dialog
// window the whole display while the platform measures it at 320dp first, so Compose measures the
// dialog twice each pass and the idle wait never ends (any dialog with a text field).
@Config(qualifiers = "w320dp-h851dp-xhdpi", shadows = [AppHost.AddressGeocoder::class])
class AppHost {
    /** The system Geocoder: every position reads as -Dapp.address. */
    @Implements(Geocoder::class)
    class AddressGeocoder {
        @Implementation
        protected fun getFromLocation(lat: Double, lng: Double, max: Int): List<Address> =
            listOf(Address(Locale.SIMPLIFIED_CHINESE).apply { setAddressLine(0, address); latitude = lat; longitude = lng })
    }

    @get:Rule
    val compose = createEmptyComposeRule()

    private class Reply(val type: String, val body: ByteArray)

    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private lateinit var scenario: ActivityScenario<MainActivity>
    private lateinit var stub: StubServer
    private val started = mutableListOf<Intent>()
    private val services = mutableMapOf<String, ServiceController<out Service>>()
    private var answered: ShadowActivity.PermissionsRequest? = null

    @Test
    fun host() {
        val port = System.getProperty("app.port", "8765").toInt()
        val seconds = System.getProperty("app.seconds", "0").toLongOrNull() ?: 0L
        stub = StubServer().start(System.getProperty("stub.port", "0").toIntOrNull() ?: 0)
        System.setProperty("sucha.server", stub.url)
        val position = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = System.getProperty("app.lat")?.toDoubleOrNull() ?: 39.9087
            longitude = System.getProperty("app.lng")?.toDoubleOrNull() ?: 116.3975
            accuracy = 10f
        }
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(lm).setLocationEnabled(true)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        fun report() = shadowOf(lm).simulateLocation(Location(position).apply { time = System.currentTimeMillis() })
        report()
        address = System.getProperty("app.address").orEmpty().ifBlank { "北京市东城区东长安街天安门" }
        goOnline() // the location map draws the map, not the offline one
        // the phone's messaging app, which the SMS SOS looks for before it opens
        ComponentName("com.android.mms", "com.android.mms.ComposeMessageActivity").let { sms ->
            shadowOf(app.packageManager).addActivityIfNotPresent(sms)
            shadowOf(app.packageManager).addIntentFilterForActivity(sms, IntentFilter(Intent.ACTION_SENDTO).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("smsto") })
        }
        // the gallery: the photos the app saves through MediaStore (ids 1..99) land in files
        for (id in 1L..99L) shadowOf(app.contentResolver).registerOutputStreamSupplier(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)) { File(app.cacheDir, "gallery-$id.jpg").outputStream() }
        val sensors = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val compass = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION).also { shadowOf(sensors).addSensor(it) }

        val route = System.getProperty("app.route").orEmpty()
        scenario = ActivityScenario.launch(launchIntent(route))
        shadowOf(app).nextStartedActivity // the launch itself

        val requests = LinkedBlockingQueue<Pair<URI, CompletableFuture<Reply>>>()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.createContext("/") { ex ->
            val reply = CompletableFuture<Reply>()
            requests.put(ex.requestURI to reply)
            val r = try { reply.get(60, TimeUnit.SECONDS) } catch (e: Exception) { Reply("text/plain", "$e\n".toByteArray()) }
            ex.responseHeaders.add("Content-Type", r.type)
            ex.sendResponseHeaders(200, r.body.size.toLong())
            ex.responseBody.use { it.write(r.body) }
        }
        server.start()
        println("AppHost: stand-in server at ${stub.url}; device at ${position.latitude},${position.longitude}")
        println("AppHost: MainActivity is running; http://127.0.0.1:$port/{tree,screenshot,click?text=,input?text=&value=,tap?x=&y=,swipe?dir=,heading?deg=,web,route?to=,sms?mobile=,back,quit}")
        val deadline = if (seconds > 0) System.currentTimeMillis() + seconds * 1000 else Long.MAX_VALUE
        var last = System.currentTimeMillis()
        var lastFix = last
        val looper = shadowOf(Looper.getMainLooper())
        val since = last - SystemClock.uptimeMillis() // the phone's clock keeps real time from here on
        try {
            while (System.currentTimeMillis() < deadline) {
                val next = requests.poll(50, TimeUnit.MILLISECONDS)
                // keep the app going: let frames, coroutines and posted results run, at wall-clock pace
                val now = System.currentTimeMillis()
                compose.mainClock.advanceTimeBy(now - last)
                last = now
                // and so does the main looper's (Handler delays, delay() on the main dispatcher, services)
                (now - since - SystemClock.uptimeMillis()).takeIf { it > 0 }?.let { looper.idleFor(it, TimeUnit.MILLISECONDS) }
                if (now - lastFix >= 1000) { report(); lastFix = now }
                playPhone()
                compose.waitForIdle()
                if (next == null) continue
                val (uri, reply) = next
                val q = (uri.rawQuery ?: "").split('&').filter { '=' in it }
                    .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
                try {
                    val index = q["index"]?.toIntOrNull() ?: 0
                    when (uri.path) {
                        "/tree" -> reply.complete(text(tree()))
                        "/screenshot" -> reply.complete(Reply("image/png", screenshot()))
                        "/click" -> {
                            val matcher = q["desc"]?.let { hasContentDescription(it) } ?: hasText(q.getValue("text"))
                            val node = compose.onAllNodes(matcher)[index]
                            runCatching { node.performScrollTo() } // a node below the window: scroll it in first
                            node.performClick()
                            reply.complete(text(settled()))
                        }
                        "/input" -> {
                            // the field showing that text, or the field beside the label or hint that shows it
                            val shown = hasText(q.getValue("text"), substring = true)
                            val fields = compose.onAllNodes(hasSetTextAction() and shown).takeIf { it.fetchSemanticsNodes().isNotEmpty() }
                            val node = (fields ?: compose.onAllNodes(hasSetTextAction() and hasAnySibling(shown)))[index]
                            if (q["replace"] == "1") node.performTextReplacement(q.getValue("value")) else node.performTextInput(q.getValue("value"))
                            reply.complete(text(settled()))
                        }
                        "/tap", "/swipe" -> {
                            // the window on top (a dialog is drawn centred over the page), at window pixels
                            val roots = compose.onAllNodes(isRoot())
                            val all = roots.fetchSemanticsNodes()
                            val page = all.first().size
                            val top = all.last().size
                            val x = (q["x"]?.toFloatOrNull() ?: 0f) - (page.width - top.width) / 2f
                            val y = (q["y"]?.toFloatOrNull() ?: 0f) - (page.height - top.height) / 2f
                            // a sideways drag starts in the middle (of the node showing text=, else of the window),
                            // inside a pager's padded content
                            val from = q["text"]?.let { compose.onAllNodes(hasText(it))[index].fetchSemanticsNode().boundsInRoot.center }
                            roots[all.size - 1].performTouchInput {
                                val start = from ?: center
                                when (if (uri.path == "/tap") "tap" else q["dir"] ?: "up") {
                                    "tap" -> click(Offset(x, y))
                                    "down" -> swipeDown()
                                    "left" -> swipe(start, Offset(left, start.y))
                                    "right" -> swipe(start, Offset(right, start.y))
                                    else -> swipeUp()
                                }
                            }
                            reply.complete(text(settled()))
                        }
                        "/heading" -> {
                            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(compass).setValues(floatArrayOf(q.getValue("deg").toFloat(), 0f, 0f)).setTimestamp(System.nanoTime()).build())
                            reply.complete(text(settled()))
                        }
                        "/web" -> {
                            val bridge = homeBridge()
                            when {
                                bridge == null -> reply.complete(text("no home page on screen\n"))
                                q["open"] != null -> { bridge.open(q["open"]); reply.complete(text(settled())) }
                                q["tab"] != null -> { bridge.tab(q.getValue("tab").toInt()); reply.complete(text(settled())) }
                                else -> reply.complete(text(homeTiles().joinToString("\n", postfix = "\n")))
                            }
                        }
                        "/route" -> {
                            scenario.onActivity { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, launchIntent(q.getValue("to"))) }
                            reply.complete(text(settled()))
                        }
                        "/sms" -> reply.complete(text(URL("${stub.url}/__stub/sms?mobile=${URLEncoder.encode(q.getValue("mobile"), "UTF-8")}").readText() + "\n"))
                        "/back" -> {
                            // the window on top takes the back key: an open dialog closes, else the page goes back
                            val roots = compose.onAllNodes(isRoot()).fetchSemanticsNodes()
                            if (roots.size > 1) (roots.last().root as ViewRootForTest).view.rootView.let { v ->
                                listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { v.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK)) }
                            } else scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
                            reply.complete(text(settled()))
                        }
                        "/quit" -> { reply.complete(text("bye\n")); break }
                        else -> reply.complete(text("unknown: ${uri.path}\n"))
                    }
                } catch (e: Throwable) {
                    reply.complete(text("error: $e\n"))
                }
            }
        } finally {
            server.stop(1)
            stub.shutdown()
        }
    }

    private fun launchIntent(route: String) =
        Intent(Intent.ACTION_MAIN).setClassName(app, MainActivity::class.java.name).apply {
            if (route.isNotBlank()) putExtra("next_route", route)
        }

    private fun text(s: String) = Reply("text/plain; charset=utf-8", s.toByteArray())

    /**
     * The phone's other parts: the user allows each permission, the camera app and the picker
     * answer with a plain frame, the system runs each started service.
     */
    private fun playPhone() {
        scenario.onActivity { a ->
            val asked = shadowOf(a).lastRequestedPermission
            if (asked != null && asked !== answered) {
                answered = asked
                shadowOf(app).grantPermissions(*asked.requestedPermissions)
                a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
            }
            generateSequence { shadowOf(app).nextStartedActivity }.forEach { i ->
                started += i
                when (i.action) {
                    MediaStore.ACTION_IMAGE_CAPTURE -> shadowOf(a).receiveResult(i, Activity.RESULT_OK, Intent().putExtra("data", frame()))
                    Intent.ACTION_GET_CONTENT -> shadowOf(a).receiveResult(i, Activity.RESULT_OK, Intent().setData(picked()))
                }
            }
        }
        generateSequence { shadowOf(app).nextStartedService }.forEach { i ->
            @Suppress("UNCHECKED_CAST")
            services.getOrPut(i.component!!.className) { Robolectric.buildService(Class.forName(i.component!!.className) as Class<Service>, i).create() }.startCommand(0, 1)
        }
        generateSequence { shadowOf(app).nextStoppedService }.forEach { i -> services.remove(i.component!!.className)?.destroy() }
        services.values.removeAll { c -> shadowOf(c.get()).isStoppedBySelf.also { if (it) c.destroy() } }
    }

    /** Lets the screen settle for half a second (navigation transitions, posted results), then the tree. */
    private fun settled(): String {
        repeat(10) { playPhone(); compose.mainClock.advanceTimeBy(50); compose.waitForIdle(); Thread.sleep(20) }
        return tree()
    }

    private fun tree(): String {
        val activity = runCatching { var a: MainActivity? = null; scenario.onActivity { a = it }; a }.getOrNull()
        if (activity == null || activity.isFinishing) return "the app has closed\n"
        val web = homeBridge()?.let { "\n[home page (WebView): /web lists its tiles, /web?open=NAME taps one]\n" }.orEmpty()
        val toast = ShadowToast.getTextOfLatestToast()?.let { "[toast] $it\n" }.orEmpty()
        val intents = started.joinToString("") { "[intent] ${describe(it)}\n" }.also { started.clear() }
        return compose.onAllNodes(isRoot()).printToString(Int.MAX_VALUE) + "\n" + web + toast + intents
    }

    /** action, data and the extras' text of an intent another app would get (a chooser's inner intent too). */
    private fun describe(i: Intent): String = listOfNotNull(i.action, i.dataString).joinToString(" ") +
        i.extras?.keySet().orEmpty().joinToString("") { k -> " $k=" + i.extras?.get(k).let { v -> when (v) { is Intent -> "{${describe(v)}}"; is Array<*> -> v.contentToString(); else -> "$v" } } }

    /** The page, with each dialog dimmed over it and centred, as the window manager places it. */
    private fun screenshot(): ByteArray {
        val roots = compose.onAllNodes(isRoot())
        val screen = roots[0].captureToImage().asAndroidBitmap().copy(Bitmap.Config.ARGB_8888, true)
        Canvas(screen).apply {
            roots.fetchSemanticsNodes().drop(1).map { (it.root as ViewRootForTest).view.rootView }.forEach { v ->
                drawColor(0x99000000.toInt())
                save(); translate((width - v.width) / 2f, (height - v.height) / 2f); v.draw(this); restore()
            }
        }
        val out = ByteArrayOutputStream()
        screen.compress(Bitmap.CompressFormat.PNG, 100, out)
        return out.toByteArray()
    }

    /** What the camera app answers: a plain grey frame, as the CameraX stand-in's. */
    private fun frame() = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF808080.toInt()) }

    /** What the image picker answers: that frame as a JPEG file. */
    private fun picked(): Uri = File(app.cacheDir, "picked.jpg").also { f -> f.outputStream().use { frame().compress(Bitmap.CompressFormat.JPEG, 90, it) } }.let(Uri::fromFile)

    /** The JS bridge the home page's tiles call (`AndroidHome`), when the home WebView is on screen. */
    private fun homeBridge(): HomeJsBridge? {
        var bridge: HomeJsBridge? = null
        scenario.onActivity { a -> bridge = webViews(a.window.decorView).firstNotNullOfOrNull { shadowOf(it).getJavascriptInterface("AndroidHome") as? HomeJsBridge } }
        return bridge
    }

    private fun webViews(v: View): List<WebView> = when (v) {
        is WebView -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { webViews(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** The tiles of the bundled home page: `open NAME` or `tab N`, as its script calls the bridge. */
    private fun homeTiles(): List<String> {
        val html = app.assets.open("webhome/index.html").bufferedReader().readText()
        return Regex("""data-(name|tab)="([^"]+)"""").findAll(html).map { m ->
            if (m.groupValues[1] == "tab") "tab ${m.groupValues[2]}" else "open ${m.groupValues[2]}"
        }.toList()
    }
}

/** The address the system Geocoder answers (-Dapp.address, by default the default position's). */
private var address = ""

/** `main` for exec:exec: the same Robolectric launch, run by JUnit's own runner instead of surefire. */
fun main() {
    val result = JUnitCore.runClasses(AppHost::class.java)
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}
