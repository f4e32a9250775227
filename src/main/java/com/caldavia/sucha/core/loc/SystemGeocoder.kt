/*
 * Converts a longitude/latitude pair into one Chinese address string on the IO dispatcher. It asks
 * the platform Geocoder for a single match and joins that match's non-blank parts from province
 * down to feature name. It returns null for NaN input, when there is no match, or when anything
 * throws.
 */
package com.caldavia.sucha.core.loc

import android.content.Context
import android.location.Geocoder
import android.os.Build
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Locale

/**
 * 系统 `android.location.Geocoder` 逆地理编码：拼出中文地址，拿不到或出错就返回 null。
 */
object SystemGeocoder {

    suspend fun reverse(context: Context, lon: Double, lat: Double): String? =
        withContext(Dispatchers.IO) {
            // NaN coordinates are rejected before any Geocoder is built; other values go to the
            // platform call, and any error it throws ends in null.
            if (lon.isNaN() || lat.isNaN()) return@withContext null
            runCatching {
                val geocoder = Geocoder(context.applicationContext, Locale.SIMPLIFIED_CHINESE)
                @Suppress("DEPRECATION")
                val results = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // Geocoder takes latitude first, so the arguments swap the order used by this
                    // method's signature.
                    geocoder.getFromLocation(lat, lon, 1) ?: return@runCatching null
                } else {
                    geocoder.getFromLocation(lat, lon, 1) ?: return@runCatching null
                }
                val address = results.firstOrNull() ?: return@runCatching null
                // Parts are joined with no separator; for example, adminArea 广东省 plus locality 深圳市
                // gives 广东省深圳市. If every part is null or blank, the result falls back to
                // getAddressLine(0).
                listOfNotNull(
                    address.adminArea,
                    address.locality,
                    address.subAdminArea,
                    address.subLocality,
                    address.thoroughfare,
                    address.subThoroughfare,
                    address.featureName,
                ).filter { it.isNotBlank() }
                    .joinToString("")
                    .ifBlank { address.getAddressLine(0) }
            }.getOrNull()
        }
}
