/*
 * Stand-in for the Tencent map SDK's model classes (LatLng, CameraPosition, markers, marker icons).
 * The served SDK needs its native engine, which cannot load here; these plain classes hold what the
 * app's map screens set and read, with the members those screens call.
 */
package com.tencent.tencentmap.mapsdk.maps.model

/** A point in degrees (GCJ-02 on the real map). */
data class LatLng(@JvmField val latitude: Double, @JvmField val longitude: Double)

data class CameraPosition(@JvmField val target: LatLng, @JvmField val zoom: Float)

class BitmapDescriptor internal constructor(val hue: Float)

object BitmapDescriptorFactory {
    @JvmStatic
    fun defaultMarker(hue: Float): BitmapDescriptor = BitmapDescriptor(hue)
}

class MarkerOptions(val position: LatLng) {
    var icon: BitmapDescriptor? = null
        private set

    fun icon(descriptor: BitmapDescriptor): MarkerOptions = apply { icon = descriptor }
}

class Marker internal constructor(val position: LatLng, val icon: BitmapDescriptor?)
