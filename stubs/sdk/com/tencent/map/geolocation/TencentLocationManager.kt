/*
 * Stand-in for the Tencent location SDK (com.tencent.map.geolocation), used because the served
 * versions (7.2.5, 7.2.8) lack TencentLocationManager.setUserAgreePrivacy and
 * TencentLocationRequest.setAllowCache, which core/loc/TencentLocator calls.
 * Only the members TencentLocator calls. The SDK's servers cannot be reached here, so a request
 * is never sent: requestSingleFreshLocation answers ERROR_NETWORK and no fix is reported, and
 * Locator goes on to AMap and then the system LocationManager.
 */
package com.tencent.map.geolocation

import android.content.Context
import android.os.Looper

interface TencentLocation {
    val latitude: Double
    val longitude: Double
    val accuracy: Float
    val provider: String?
    val coordinateType: Int
    val time: Long
    val address: String?
    fun isMockGps(): Int

    companion object {
        const val ERROR_OK = 0
        const val ERROR_NETWORK = 1
    }
}

interface TencentLocationListener {
    fun onLocationChanged(location: TencentLocation?, error: Int, reason: String?)
    fun onStatusUpdate(name: String?, status: Int, desc: String?)
}

object TencentLocationManagerOptions {
    @Volatile private var apiKey: String? = null

    @JvmStatic fun setKey(key: String): Boolean {
        apiKey = key
        return key.isNotBlank()
    }
}

class TencentLocationRequest private constructor() {
    private var level = 0
    private var cacheAllowed = true
    private var gpsAllowed = false

    fun setRequestLevel(level: Int): TencentLocationRequest = apply { this.level = level }
    fun setAllowCache(allow: Boolean): TencentLocationRequest = apply { cacheAllowed = allow }
    fun setAllowGPS(allow: Boolean): TencentLocationRequest = apply { gpsAllowed = allow }

    companion object {
        @JvmStatic fun create(): TencentLocationRequest = TencentLocationRequest()
    }
}

class TencentLocationManager private constructor(private val context: Context) {
    private var coordinateType = 0

    fun setCoordinateType(type: Int) {
        coordinateType = type
    }

    /** The location server cannot be reached: the request is not sent and no listener is called. */
    fun requestSingleFreshLocation(
        request: TencentLocationRequest,
        listener: TencentLocationListener,
        looper: Looper,
    ): Int = TencentLocation.ERROR_NETWORK

    fun removeUpdates(listener: TencentLocationListener?) = Unit

    companion object {
        @Volatile private var instance: TencentLocationManager? = null
        @Volatile private var privacyAgreed = false

        @JvmStatic fun setUserAgreePrivacy(agree: Boolean) {
            privacyAgreed = agree
        }

        @JvmStatic @Synchronized fun getInstance(context: Context): TencentLocationManager =
            instance ?: TencentLocationManager(context.applicationContext).also { instance = it }
    }
}
