/*
 * Registers the map2 screens on a Compose navigation graph and builds the parameterized route
 * strings that lead to them. Each destination wraps NavController calls in lambdas remembered per
 * controller and hands them to its screen as callbacks. Query values travel out through
 * Map2Routes, which URL-encodes free text such as date, title, url and mobile, and come back
 * through navArgument declarations whose defaults cover absent values. The parameter names in the
 * Map2Routes strings, including locate, must match the placeholders in these patterns, or
 * arguments fall back to their defaults.
 */
package com.caldavia.sucha.ui.map2

import android.net.Uri
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument

fun NavGraphBuilder.registerMap2(nav: NavController) {
    composable("map2/tools") {
        // remember keyed on nav keeps the same lambda instance across recompositions while the
        // controller is unchanged, so the screen is not handed a new callback on every pass.
        val goBack: () -> Unit = remember(nav) { { nav.popBackStack() } }
        val goNav: (String) -> Unit = remember(nav) { { route -> nav.navigate(route) } }
        Map2ToolsScreen(onBack = goBack, onOpen = goNav)
    }
    composable("map2/weather") {
        val goBack: () -> Unit = remember(nav) { { nav.popBackStack() } }
        Map2WeatherScreen(onBack = goBack)
    }
    composable("map2/measure") {
        val goBack: () -> Unit = remember(nav) { { nav.popBackStack() } }
        Map2MeasureScreen(onBack = goBack)
    }
    composable("map2/compass") {
        val goBack: () -> Unit = remember(nav) { { nav.popBackStack() } }
        val goStyles = remember(nav) { { nav.navigate("map2/compass/styles") } }
        Map2CompassScreen(onBack = goBack, onOpenStyles = goStyles)
    }
    composable("map2/compass/styles") {
        val goBack: () -> Unit = remember(nav) { { nav.popBackStack() } }
        Map2CompassStyleScreen(onBack = goBack)
    }
    composable("map2/daka") {
        val goBack: () -> Unit = remember(nav) { { nav.popBackStack() } }
        // Navigates to the plain "daka" route, which is not registered in this function.
        val navNew = remember(nav) { { nav.navigate("daka") } }
        // Building the route through Map2Routes.dakaDetail keeps a date containing & or = from
        // breaking the query string.
        val goDetail = remember(nav) { { id: Long, date: String -> nav.navigate(Map2Routes.dakaDetail(id, date)) } }
        val goPhoto = remember(nav) { { url: String, title: String -> nav.navigate(Map2Routes.photo(url, title)) } }
        Map2DakaListScreen(onBack = goBack, onNewDaka = navNew, onOpenDetail = goDetail, onOpenPhoto = goPhoto)
    }
    composable(
        "map2/daka/detail?id={id}&date={date}",
        arguments = listOf(
            navArgument("id") { type = NavType.LongType; defaultValue = 0L },
            navArgument("date") { type = NavType.StringType; defaultValue = "" },
        ),
    ) { entry ->
        val id = entry.arguments?.getLong("id") ?: 0L
        // orEmpty turns a null bundle or a missing string into "", which Uri.decode returns
        // unchanged.
        val date = Uri.decode(entry.arguments?.getString("date").orEmpty())
        val goBack: () -> Unit = remember(nav) { { nav.popBackStack() } }
        val goPhoto = remember(nav) { { url: String, title: String -> nav.navigate(Map2Routes.photo(url, title)) } }
        Map2DakaDetailScreen(logId = id, date = date, onBack = goBack, onOpenPhoto = goPhoto)
    }
    composable(
        "map2/fence/history?fenceId={fenceId}&fenceName={fenceName}",
        arguments = listOf(
            navArgument("fenceId") { type = NavType.LongType; defaultValue = 0L },
            navArgument("fenceName") { type = NavType.StringType; defaultValue = "" },
        ),
    ) { entry ->
            val fenceId = entry.arguments?.getLong("fenceId") ?: 0L
            // An absent fenceName becomes "", so the history screen receives an empty initial name
            // rather than null.
            val fenceName = Uri.decode(entry.arguments?.getString("fenceName").orEmpty())
            val goBack: () -> Unit = remember(nav) { { nav.popBackStack() } }
            Map2FenceHistoryScreen(
                initialFenceId = fenceId,
                initialFenceName = fenceName,
                onBack = goBack,
            )
        }
    composable(
        "map2/photo?url={url}&title={title}",
        arguments = listOf(
            navArgument("url") { type = NavType.StringType; defaultValue = "" },
            navArgument("title") { type = NavType.StringType; defaultValue = "水印照片" },
        ),
    ) { entry ->
        val url = entry.arguments?.getString("url").orEmpty()
        // ifBlank covers an explicitly sent empty or whitespace-only title, which the argument
        // default does not, and replaces it with the same default text.
        val title = Uri.decode(entry.arguments?.getString("title").orEmpty()).ifBlank { "水印照片" }
        val goBack: () -> Unit = remember(nav) { { nav.popBackStack() } }
        Map2PhotoViewerScreen(url = url, title = title, onBack = goBack)
    }
    composable(
        "map2/locate?requestId={requestId}&requestType={requestType}&mobile={mobile}&lat={lat}&lon={lon}&realtime={realtime}",
        arguments = listOf(
            navArgument("requestId") { type = NavType.LongType; defaultValue = 0L },
            navArgument("requestType") { type = NavType.IntType; defaultValue = 1 },
            navArgument("mobile") { type = NavType.StringType; defaultValue = "" },
            navArgument("lat") { type = NavType.StringType; defaultValue = "" },
            navArgument("lon") { type = NavType.StringType; defaultValue = "" },
            navArgument("realtime") { type = NavType.BoolType; defaultValue = false },
        ),
    ) { entry ->
        val requestId = entry.arguments?.getLong("requestId") ?: 0L
        // The fallback 1 matches the declared default, so a missing request type is treated the
        // same either way.
        val requestType = entry.arguments?.getInt("requestType") ?: 1
        val mobile = Uri.decode(entry.arguments?.getString("mobile").orEmpty())
        val lat = entry.arguments?.getString("lat")?.toDoubleOrNull()
        val lon = entry.arguments?.getString("lon")?.toDoubleOrNull()
        val realtime = entry.arguments?.getBoolean("realtime") ?: false
        val goBack: () -> Unit = remember(nav) { { nav.popBackStack() } }
        Map2TargetLocationScreen(
            requestId = requestId,
            requestType = requestType,
            mobile = mobile,
            lat = lat,
            lon = lon,
            realtime = realtime,
            onBack = goBack,
        )
    }
}

/** 带参数的地图页路由（参数做 URL 编码）。 */
object Map2Routes {
    /**
     * Only the date is encoded, because a Long id cannot contain query delimiters.
     */
    fun dakaDetail(id: Long, date: String): String = "map2/daka/detail?id=$id&date=${Uri.encode(date)}"

    /**
     * Both values are encoded, so an ? or & inside the photo URL stays part of the url argument
     * instead of splitting the query.
     */
    fun photo(url: String, title: String): String = "map2/photo?url=${Uri.encode(url)}&title=${Uri.encode(title)}"

    /** lat / lon 为空时目标页显示"暂无有效坐标"。 */
    fun locate(requestId: Long, requestType: Int, mobile: String, lat: Double?, lon: Double?, realtime: Boolean): String =
        "map2/locate?requestId=$requestId&requestType=$requestType&mobile=${Uri.encode(mobile)}" +
            "&lat=${lat?.toString().orEmpty()}&lon=${lon?.toString().orEmpty()}&realtime=$realtime"
}
