/*
 * Adapts the photo callback to take only a URL, adding a fixed title.
 */
package com.caldavia.sucha.ui.map2

internal class Map2DakaPhotoClick(
    private val onOpenPhoto: (String, String) -> Unit,
) : (String) -> Unit {
    override fun invoke(url: String) {
        onOpenPhoto(url, "打卡照片")
    }
}
