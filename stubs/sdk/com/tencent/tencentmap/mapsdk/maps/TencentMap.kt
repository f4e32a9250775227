/*
 * Stand-in for the Tencent map SDK's map object, its UI settings, camera updates, projection and
 * privacy initializer. The served SDK needs its native engine, which cannot load here; this map keeps
 * its camera, markers and listeners in memory, and projects points with Web-Mercator tiles of 256 px
 * around the camera centre of the view it belongs to.
 */
package com.tencent.tencentmap.mapsdk.maps

import android.graphics.Point
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition
import com.tencent.tencentmap.mapsdk.maps.model.LatLng
import com.tencent.tencentmap.mapsdk.maps.model.Marker
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.tan

object TencentMapInitializer {
    @JvmStatic
    var agreePrivacy: Boolean = false
        private set

    @JvmStatic
    fun setAgreePrivacy(agree: Boolean) { agreePrivacy = agree }
}

class CameraUpdate internal constructor(val target: LatLng, val zoom: Float)

object CameraUpdateFactory {
    @JvmStatic
    fun newLatLngZoom(target: LatLng, zoom: Float): CameraUpdate = CameraUpdate(target, zoom)
}

class UiSettings {
    var isMyLocationButtonEnabled = true
    var isZoomControlsEnabled = true
    var isCompassEnabled = true
    var isRotateGesturesEnabled = true
    var isScrollGesturesEnabled = true
    var isZoomGesturesEnabled = true
}

class Projection internal constructor(private val map: TencentMap) {
    private fun worldSize() = 256.0 * 2.0.pow(map.cameraPosition.zoom.toDouble())
    private fun worldX(lng: Double) = (lng + 180.0) / 360.0 * worldSize()
    private fun worldY(lat: Double): Double {
        val r = lat * PI / 180.0
        return (1.0 - ln(tan(r) + 1.0 / kotlin.math.cos(r)) / PI) / 2.0 * worldSize()
    }

    fun toScreenLocation(point: LatLng): Point {
        val c = map.cameraPosition.target
        val x = worldX(point.longitude) - worldX(c.longitude) + map.width / 2.0
        val y = worldY(point.latitude) - worldY(c.latitude) + map.height / 2.0
        return Point(x.roundToInt(), y.roundToInt())
    }

    fun fromScreenLocation(point: Point): LatLng {
        val c = map.cameraPosition.target
        val wx = worldX(c.longitude) + point.x - map.width / 2.0
        val wy = worldY(c.latitude) + point.y - map.height / 2.0
        val lng = wx / worldSize() * 360.0 - 180.0
        val lat = atan(kotlin.math.sinh(PI * (1.0 - 2.0 * wy / worldSize()))) * 180.0 / PI
        return LatLng(lat, lng)
    }
}

class TencentMap internal constructor(private val view: MapView) {
    interface OnCameraChangeListener {
        fun onCameraChange(position: CameraPosition)
        fun onCameraChangeFinished(position: CameraPosition)
    }

    interface OnMapClickListener {
        fun onMapClick(point: LatLng)
    }

    val uiSettings = UiSettings()
    val projection = Projection(this)
    var cameraPosition = CameraPosition(LatLng(39.909, 116.397), 16f)
        private set
    var mapType = 1000
        private set
    var isMyLocationEnabled = false
    val markers = mutableListOf<Marker>()
    private var cameraListener: OnCameraChangeListener? = null
    private var clickListener: OnMapClickListener? = null

    internal val width get() = view.width
    internal val height get() = view.height

    fun setMapType(type: Int) { mapType = type }
    fun setOnCameraChangeListener(listener: OnCameraChangeListener?) { cameraListener = listener }
    fun setOnMapClickListener(listener: OnMapClickListener?) { clickListener = listener }

    fun moveCamera(update: CameraUpdate) {
        cameraPosition = CameraPosition(update.target, update.zoom)
        cameraListener?.onCameraChangeFinished(cameraPosition)
        view.invalidate()
    }

    fun animateCamera(update: CameraUpdate) = moveCamera(update)

    fun addMarker(options: MarkerOptions): Marker =
        Marker(options.position, options.icon).also { markers += it; view.invalidate() }

    fun clearAllOverlays() { markers.clear(); view.invalidate() }

    /** A tap on the view at (x, y): the point under it goes to the click listener. */
    internal fun tap(x: Float, y: Float) {
        clickListener?.onMapClick(projection.fromScreenLocation(Point(x.roundToInt(), y.roundToInt())))
    }

}
