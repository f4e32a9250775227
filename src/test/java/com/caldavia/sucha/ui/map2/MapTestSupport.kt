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
import com.caldavia.sucha.core.loc.LastLocation
import org.robolectric.Shadows.shadowOf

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
