package com.caldavia.sucha.ui.map2

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.test.core.app.ApplicationProvider
import com.caldavia.sucha.core.Session
import com.caldavia.sucha.core.loc.LastLocation
import com.caldavia.sucha.core.net.Api
import com.caldavia.sucha.core.net.LoginBody
import com.caldavia.sucha.core.net.SendCodeBody
import com.caldavia.sucha.core.net.unwrap
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.OkHttpClient
import okhttp3.Request
import org.robolectric.Shadows.shadowOf

/** Logs in through the app's own client: SMS code from the stand-in, then api/login, token kept by Session. */
fun loginThroughApp(phone: String) = runBlocking {
    val app = ApplicationProvider.getApplicationContext<Application>()
    Session.init(app)
    Api.service.sendCode(SendCodeBody(phone)).unwrap()
    val peek = Request.Builder().url("${System.getProperty("sucha.server")}/__stub/sms?mobile=$phone").build()
    val code = OkHttpClient().newCall(peek).execute().use {
        Json.parseToJsonElement(it.body!!.string()).jsonObject["code"]!!.jsonPrimitive.content
    }
    Session.saveLogin(Api.service.login(LoginBody(phone, code)).unwrap()!!.token)
}

/** Location permission granted and GPS on; no fix yet. */
fun allowLocation() {
    val app = ApplicationProvider.getApplicationContext<Application>()
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    LastLocation.clear()
    val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    shadowOf(lm).setLocationEnabled(true)
    shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
}

private var reports = 0L

/** The system LocationManager reports the device at (lat, lon), each report a minute after the one before. */
fun reportFix(lat: Double, lon: Double) {
    reports++
    val lm = ApplicationProvider.getApplicationContext<Application>().getSystemService(Context.LOCATION_SERVICE) as LocationManager
    shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat; longitude = lon; accuracy = 8f; time = System.currentTimeMillis()
        elapsedRealtimeNanos = android.os.SystemClock.elapsedRealtimeNanos() + reports * 60_000_000_000L
    })
}

/** The first view of type T under this one. */
inline fun <reified T : View> View.find(): T? = findView(this) { it is T } as T?

fun findView(view: View, match: (View) -> Boolean): View? {
    if (match(view)) return view
    if (view is ViewGroup) for (i in 0 until view.childCount) findView(view.getChildAt(i), match)?.let { return it }
    return null
}

/** A finger tap on the view at (x, y) in its own coordinates. */
fun View.tap(x: Float, y: Float) {
    val t = android.os.SystemClock.uptimeMillis()
    dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
    dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
}

/** Declares ComponentActivity (the compose rule's host, which the app manifest does not list) to the package manager. */
class ComponentActivityRule : org.junit.rules.ExternalResource() {
    override fun before() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app.packageManager).addActivityIfNotPresent(
            android.content.ComponentName(app, androidx.activity.ComponentActivity::class.java),
        )
    }
}
