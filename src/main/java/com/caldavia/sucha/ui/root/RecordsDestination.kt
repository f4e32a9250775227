/*
 * Connects the records screen to navigation: the menus id and title come from the back stack
 * entry, and opening a record builds a report route with query parameters.
 */
package com.caldavia.sucha.ui.root

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.caldavia.sucha.ui.car.RecordsScreen

/** 记录列表：返回 / 打开报告（route 携带 orderSn / menuId）。 */
internal class RecordsDestination(
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Missing arguments become empty strings, not null.
        val menusId = entry.arguments?.getString("menusId").orEmpty()
        val title = entry.arguments?.getString("title").orEmpty()
        // Encoding keeps an & or = inside the order number from splitting the query string, while
        // menuId is inserted as it is.
        RecordsScreen(
            menusId = menusId,
            title = title,
            onBack = { nav.popBackStack() },
            onPushReport = { sn, mid ->
                // orderSn 经 Uri.encode 编码后作为 route 查询参数传入。
                nav.navigate("report?orderSn=${Uri.encode(sn)}&menuId=$mid")
            },
        )
    }
}
