/*
 * Translates a menu item's route path into an in-app navigation route by prefix match, returning
 * null when no prefix fits.
 */
package com.caldavia.sucha.ui.root

import com.caldavia.sucha.model.MenuItem
import java.net.URLEncoder

object NavRoutes {
    /**
     * Branches are tried top to bottom, so the first matching prefix decides the route.
     */
    fun routeForMenu(item: MenuItem): String? = when {
        item.routePath.startsWith("/pages/free-use/register-time") -> "query/register-time"
        item.routePath.startsWith("/pages/free-use/phone-place") -> "query/phone-place"
        item.routePath.startsWith("/pages/detail/scDetail/ipDetail") -> "query/ip"
        // Menu type 2 or 3 yields type=2 and any other yields 1; for example, type 3 gives
        // "query/location?type=2".
        item.routePath.startsWith("/pages/detail/scDetail/scDetail") ->
            "query/location?type=" + if (item.type == 2 || item.type == 3) 2 else 1
        item.routePath.startsWith("/pages/gongju/carGuzhi") -> "query/plate-value"
        item.routePath.startsWith("/pages/locateWatermark") -> "camera"
        // Encoded so an & or ? in the name can't split the query; spaces become "%20".
        item.routePath.startsWith("/pages/detail/carDetail/carDetail") ->
            "car/query?menuId=${item.type}&title=" +
                URLEncoder.encode(item.displayName, "UTF-8").replace("+", "%20")
        else -> null
    }
}
