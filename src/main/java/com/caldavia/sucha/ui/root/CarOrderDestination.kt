/*
 * Reads the menu id and title from the back-stack entry and hands them to the car order screen,
 * mapping its callbacks to routes for login, report payment, VIP and agreements.
 */
package com.caldavia.sucha.ui.root

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.caldavia.sucha.ui.car.CarOrderScreen

internal class CarOrderDestination(private val nav: NavHostController) {
    @Composable
    operator fun invoke(entry: NavBackStackEntry) {
        // Bundle.getInt returns 0 for a missing key, so the fallback of 1 applies only when the
        // entry has no arguments at all.
        val menuId = entry.arguments?.getInt("menuId") ?: 1
        // A missing or blank title shows the fixed default, but the report route re-reads the raw
        // argument and so gets an empty title instead.
        val title = entry.arguments?.getString("title").orEmpty().ifBlank { "车辆信息" }
        CarOrderScreen(
            menuId = menuId,
            title = title,
            onBack = { nav.popBackStack() },
            onLogin = { openLogin(nav) },
            onPayReport = { orderSn, m ->
                nav.navigate(
                    "report?orderSn=${Uri.encode(orderSn)}&menuId=$m&title=${
                        Uri.encode(
                            entry.arguments?.getString("title").orEmpty()
                        )
                    }"
                )
            },
            onRequireVip = { nav.navigate("vip") },
            onOpenAgreement = { id, t ->
                nav.navigate("agreement/$id?title=${Uri.encode(t)}")
            }
        )
    }
}
