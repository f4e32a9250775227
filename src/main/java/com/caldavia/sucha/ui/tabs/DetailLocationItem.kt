/*
 * Shows the latitude/longitude card, whose callback passes route demo/location to onOpenRoute.
 */
package com.caldavia.sucha.ui.tabs

import androidx.compose.runtime.Composable

/** 详情-经纬度卡 item */
internal class DetailLocationItem(private val onOpenRoute: (String) -> Unit) {
    @Composable
    fun Content() {
        DetailLocationCard {
            onOpenRoute("demo/location")
        }
    }
}
