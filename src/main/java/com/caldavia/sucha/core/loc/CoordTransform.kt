/*
 * Converts latitude/longitude pairs between WGS-84 and GCJ-02. The forward direction builds an
 * offset from two fixed polynomial-plus-sine functions and scales it to degrees with the ellipsoid
 * constants. The reverse direction repeatedly runs the forward transform and corrects its guess.
 * Both first return invalid coordinates and points outside a rough box unchanged.
 */
package com.caldavia.sucha.core.loc

import android.location.Location
import java.util.Locale
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * GCJ-02（中国国测局加密坐标，高德/腾讯地图使用）↔ WGS-84（GPS/地球框架）互转。
 * 非中国区域直接返回原坐标。
 */
object CoordTransform {

    // 克拉索夫斯基椭球参数
    private const val A = 6378245.0
    private const val EE = 0.00669342162296594323

    /** WGS-84 → GCJ-02。国内坐标加偏移，国外原样返回。 */
    fun wgs84ToGcj02(latitude: Double, longitude: Double): Pair<Double, Double> {
        if (!isValid(latitude, longitude) || !isInChina(latitude, longitude)) {
            return latitude to longitude
        }
        // The offsets are evaluated on coordinates shifted by 105 degrees of longitude and 35 of
        // latitude.
        var dLat = transformLat(longitude - 105.0, latitude - 35.0)
        var dLng = transformLng(longitude - 105.0, latitude - 35.0)
        val radLat = latitude / 180.0 * PI
        var magic = sin(radLat)
        magic = 1 - EE * magic * magic
        val sqrtMagic = sqrt(magic)
        // The raw offsets are scaled to degrees using the ellipsoid's curvature radii at this
        // latitude. The longitude term is also multiplied by cos(radLat) in the divisor.
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * PI)
        dLng = (dLng * 180.0) / (A / sqrtMagic * cos(radLat) * PI)
        return (latitude + dLat) to (longitude + dLng)
    }

    /** GCJ-02 → WGS-84（迭代反解）。非中国区域原样返回。 */
    fun gcj02ToWgs84(latitude: Double, longitude: Double): Pair<Double, Double> {
        if (!isValid(latitude, longitude) || !isInChina(latitude, longitude)) {
            return latitude to longitude
        }
        // 迭代反解：试 4 次以拉平误差
        var lat = latitude
        var lng = longitude
        // Each pass moves the guess by the gap between the target and the forward transform of the
        // guess, starting from the input point. Four passes is a fixed count, not a convergence
        // test.
        repeat(4) {
            val (gLat, gLng) = wgs84ToGcj02(lat, lng)
            lat += (latitude - gLat)
            lng += (longitude - gLng)
        }
        return lat to lng
    }

    /** 便捷：wgs84 Location → 复制一份 gcj02 Location（latitude/longitude 替换）。 */
    fun wgs84ToGcj02(location: Location): Location {
        val (lat, lng) = wgs84ToGcj02(location.latitude, location.longitude)
        // Location's copy constructor keeps time, accuracy and the other fields, so only the
        // coordinates are replaced.
        return Location(location).apply {
            latitude = lat
            longitude = lng
        }
    }

    fun gcj02ToWgs84(location: Location): Location {
        val (lat, lng) = gcj02ToWgs84(location.latitude, location.longitude)
        return Location(location).apply {
            latitude = lat
            longitude = lng
        }
    }

    /** 格式化显示，US locale 保证小数点。 */
    fun format(latitude: Double, longitude: Double): String =
        "%.6f, %.6f".format(Locale.US, latitude, longitude)

    /**
     * NaN or out-of-range values are returned untransformed by both directions.
     */
    private fun isValid(lat: Double, lng: Double): Boolean =
        !lat.isNaN() && !lng.isNaN() && abs(lat) <= 90.0 && abs(lng) <= 180.0

    /** 判断坐标是否在中国区域（粗略矩形范围，国外原样返回省掉多余计算）。 */
    fun isInChina(latitude: Double, longitude: Double): Boolean {
        // 粗略包络盒
        if (longitude < 72.004 || longitude > 137.8347) return false
        // For example, (35.0, 139.7) fails on longitude and (60.0, 100.0) fails here, so both come
        // back unchanged.
        if (latitude < 0.8293 || latitude > 55.8271) return false
        return true
    }

    private fun transformLat(x: Double, y: Double): Double {
        var ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * sqrt(abs(x))
        ret += (20.0 * sin(6.0 * x * PI) + 20.0 * sin(2.0 * x * PI)) * 2.0 / 3.0
        ret += (20.0 * sin(y * PI) + 40.0 * sin(y / 3.0 * PI)) * 2.0 / 3.0
        ret += (160.0 * sin(y / 12.0 * PI) + 320 * sin(y * PI / 30.0)) * 2.0 / 3.0
        return ret
    }

    private fun transformLng(x: Double, y: Double): Double {
        var ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * sqrt(abs(x))
        ret += (20.0 * sin(6.0 * x * PI) + 20.0 * sin(2.0 * x * PI)) * 2.0 / 3.0
        ret += (20.0 * sin(x * PI) + 40.0 * sin(x / 3.0 * PI)) * 2.0 / 3.0
        ret += (150.0 * sin(x / 12.0 * PI) + 300.0 * sin(x / 30.0 * PI)) * 2.0 / 3.0
        return ret
    }
}
