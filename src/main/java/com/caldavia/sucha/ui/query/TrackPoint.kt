/*
 * Holds one track point and derives a dedupe key, a has-location flag and coordinate display text;
 * null coordinates appear as "null" in the key, e.g. "t|a|null|null".
 */
package com.caldavia.sucha.ui.query

/** 轨迹点；latitude/longitude 可空 */
data class TrackPoint(
    val id: Long,
    val time: String,
    val address: String,
    val latitude: Double?,
    val longitude: Double?,
) {
    /** 去重 key：time|address|latitude|longitude */
    val dedupeKey: String
        get() = "$time|$address|$latitude|$longitude"

    /** 经纬度均非空时为 true */
    val hasLocation: Boolean
        get() = latitude != null && longitude != null

    /**
     * Both texts pass the nullable coordinate straight to formatCoord.
     */
    val latText: String
        get() = formatCoord(latitude)
    val lngText: String
        get() = formatCoord(longitude)
}
