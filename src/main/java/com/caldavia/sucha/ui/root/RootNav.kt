/*
 * Builds the app's root navigation graph: one NavHostController drives a NavHost made of fixed
 * routes and routes added by feature-module register functions. An authorization prompt is layered
 * above it. The optional debug start route picks where the graph opens. A plain route string
 * becomes the start destination, while one with query or placeholder syntax starts at "main" and
 * is navigated to after a short delay. Every destination factory receives the same controller, so
 * screens move between routes through it, and each "need login" path ends at openLogin.
 */
package com.caldavia.sucha.ui.root

import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.caldavia.sucha.ui.authz.AuthzPromptHost
import com.caldavia.sucha.ui.authz.AuthzRoute
import com.caldavia.sucha.ui.im.registerIm
import com.caldavia.sucha.ui.keepalive.registerKeepAlive
import com.caldavia.sucha.ui.mall2.registerMall2
import com.caldavia.sucha.ui.map2.registerMap2
import com.caldavia.sucha.ui.query2.registerQuery2
import com.caldavia.sucha.ui.user2.registerUser2
import com.caldavia.sucha.ui.authz.registerAuthz
import kotlinx.coroutines.delay

private const val KEFU_URL = "https://kefu.example/addons/kefu/index/index"

/** Opens the login screen; every route's "need login" callback comes here. */
internal fun openLogin(controller: NavHostController) = controller.navigate("login")

/**
 * Root composable. debugStartRoute may be null or blank, in which case the graph simply starts at
 * "main".
 */
@Composable
fun SuchaRootNav(debugStartRoute: String? = null) {
    val controller = rememberNavController()
    // A plain route starts the graph directly; routes with arguments are navigated to after start.
    val directStart = debugStartRoute?.takeIf {
        // Worked example: "settings" passes all three checks and becomes the start route, while
        // "query/location?type=2" contains "?" and yields null, so it is handled by the effect
        // below instead.
        it.isNotBlank() && !it.contains("?") && !it.contains("{")
    }
    // The start destination has to be a registered route string; "main" is used whenever no plain
    // debug route was given.
    val startRoute = directStart ?: "main"

    // Keyed on debugStartRoute, so the effect runs once per distinct value rather than on every
    // recomposition.
    LaunchedEffect(debugStartRoute) {
        // Nothing to do when there is no debug route, or when it was already used as the start
        // destination.
        if (debugStartRoute.isNullOrBlank() || directStart != null) return@LaunchedEffect
        // Waits 400 ms so the NavHost below has had a chance to set up its graph before navigate
        // is called.
        delay(400)
        // runCatching swallows a failed navigate, for example a route matching no destination,
        // leaving the app on "main".
        runCatching { controller.navigate(debugStartRoute) }
    }

    // The Box stacks its children, so AuthzPromptHost, declared after NavHost, draws above every
    // screen.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // Enter slides in from a fraction of the height: with a 1800 px tall screen, it / 18
        // starts the page 100 px low. Pop enter starts at -it / 12 of the width: on a 1080 px wide
        // screen, that is 90 px to the left.
        NavHost(
            navController = controller,
            startDestination = startRoute,
            enterTransition = { fadeIn(tween(260)) + slideInVertically(tween(260)) { it / 18 } },
            exitTransition = { fadeOut(tween(180)) },
            popEnterTransition = { fadeIn(tween(220)) + slideInHorizontally(tween(220)) { -it / 12 } },
            popExitTransition = { fadeOut(tween(160)) },
        ) {
            // The factory's result is invoked with the animated content scope and the back stack
            // entry, which carries the parsed route arguments.
            composable("login") { LoginEntry(controller)(this, it) }
            // Passes the built content lambda straight in rather than wrapping it; this is the
            // default start destination.
            composable("main", content = mainRouteContent(controller))
            // Both arguments are optional query parameters. "car/query" alone yields menuId 1 and
            // the default title, and menuId must parse as an Int.
            composable(
                route = "car/query?menuId={menuId}&title={title}",
                arguments = listOf(
                    navArgument("menuId") { type = NavType.IntType; defaultValue = 1 },
                    navArgument("title") { type = NavType.StringType; defaultValue = "车辆信息" },
                ),
            ) { CarOrderDestination(controller)(it) }
            // The argument here is spelled menusId, not menuId, and callers must use that spelling
            // for it to be read.
            composable(
                route = "records?menusId={menusId}&title={title}",
                arguments = listOf(
                    navArgument("menusId") { type = NavType.StringType; defaultValue = "" },
                    navArgument("title") { type = NavType.StringType; defaultValue = "查询记录" },
                ),
            ) { RecordsDestination(controller)(this, it) }
            // Unlike car/query, menuId here is a String, so any text is accepted without Int
            // parsing.
            composable(
                route = "report?orderSn={orderSn}&menuId={menuId}&title={title}",
                arguments = listOf(
                    navArgument("orderSn") { type = NavType.StringType; defaultValue = "" },
                    navArgument("menuId") { type = NavType.StringType; defaultValue = "" },
                    navArgument("title") { type = NavType.StringType; defaultValue = "查询报告" },
                ),
            ) { CarReportEntry(controller)(this, it) }
            composable("settings") { SettingsEntry(controller)(this, it) }
            composable("daka") { DakaEntry(controller)(this, it) }
            composable("daka/records") { DakaRecordsEntry(controller)(this, it) }
            composable("fence") { FenceEntry(controller)(this, it) }
            composable("calculator") { LoanCalculatorEntry(controller)(this, it) }
            composable("camera") { CameraWatermarkEntry(controller)(this, it) }
            composable("vip", content = vipRouteContent(controller))
            composable("query/phone-place", content = phonePlaceRouteContent(controller))
            composable("query/register-time", content = registerTimeRouteContent(controller))
            composable("query/online-state", content = onlineStateRouteContent(controller))
            composable("query/ip", content = ipLocateRouteContent(controller))
            composable("query/plate-value") { PlateValueScreenRoute(controller)(this, it) }
            // type defaults to 1 when the query parameter is omitted, as in "query/location".
            composable(
                route = "query/location?type={type}",
                arguments = listOf(
                    navArgument("type") { type = NavType.IntType; defaultValue = 1 },
                ),
            ) { LocationRequestRoute(controller)(this, it) }
            // These demo routes take no arguments and open the screen with default state.
            composable("demo/track") { GuardianTrackRoute(controller)(this, it) }
            composable("demo/fence") { GuardianFenceRoute(controller)(this, it) }
            composable("demo/sos") { GuardianSosRoute(controller)(this, it) }
            composable("demo/location") { LocationMapRoute(controller)(this, it) }
            composable("location/map") { LocationMapFalseRoute(controller)(this, it) }
            // Same Int type argument and default as the location request route above.
            composable(
                route = "query/location-history?type={type}",
                arguments = listOf(
                    navArgument("type") { type = NavType.IntType; defaultValue = 1 },
                ),
            ) { LocationHistoryRoute(controller)(this, it) }
            // History list for a query type, with an optional header title.
            composable(
                route = "query/history?type={type}&title={title}",
                arguments = listOf(
                    navArgument("type") { type = NavType.IntType; defaultValue = 1 },
                    navArgument("title") { type = NavType.StringType; defaultValue = "查询记录" },
                ),
            ) { FreeHistoryRoute(controller)(this, it) }
            // Web page for a URL, with a display title.
            composable(
                route = "web?url={url}&title={title}",
                arguments = listOf(
                    navArgument("url") { type = NavType.StringType; defaultValue = "" },
                    navArgument("title") { type = NavType.StringType; defaultValue = "" },
                ),
            ) { WebRoute(controller)(this, it) }
            // Agreement page by article id; defaults to the privacy terms.
            composable(
                route = "agreement/{id}?title={title}",
                arguments = listOf(
                    navArgument("id") { type = NavType.IntType; defaultValue = 3 },
                    navArgument("title") { type = NavType.StringType; defaultValue = "隐私条款" },
                ),
            ) { AgreementRoute(controller)(this, it) }
            // Placeholder page showing the given title.
            composable(
                route = "placeholder?title={title}",
                arguments = listOf(
                    navArgument("title") { type = NavType.StringType; defaultValue = "" },
                ),
            ) { PlaceholderRoute(controller)(this, it) }
            // Mall pages without arguments; each factory gets the shared controller for its own
            // navigation.
            composable("mall/cart") { CartRoute(controller)(this, it) }
            composable("mall/collect") { CollectRoute(controller)(this, it) }
            composable("mall/browse") { BrowseRoute(controller)(this, it) }
            // These destinations are invoked with only the back stack entry, not the animated
            // content scope.
            composable("guardian/detail") { GuardianDetailDestination(controller)(it) }
            composable("violation-notice") { ViolationNoticeDestination(controller)(it) }
            composable("about") { AboutDestination(controller)(it) }
            composable("about/version") { AboutWithFlagDestination(controller)(it) }
            composable("messages") { MessageCenterDestination(controller)(it) }
            // with() makes the route object the receiver, so invoke is called on it with the back
            // stack entry inside the composable's scope.
            composable("track") { with(TrackScreenRoute(controller)) { invoke(it) } }
            composable("sos") { with(SosScreenRoute(controller)) { invoke(it) } }
            composable("complaint") { with(ComplaintScreenRoute(controller)) { invoke(it) } }
            composable("refund") { with(RefundScreenRoute(controller)) { invoke(it) } }

            // Mall flow pages built the same way as the track and sos routes above.
            composable("mall/invoice") { with(InvoiceScreenRoute(controller)) { invoke(it) } }
            composable("mall/address") { with(AddressScreenRoute(controller)) { invoke(it) } }
            composable("mall/create-order") { with(CreateOrderScreenRoute(controller)) { invoke(it) } }
            // tab defaults to 0, so "mall/orders" opens the first tab, and "mall/orders?tab=2"
            // selects the third.
            composable(
                route = "mall/orders?tab={tab}",
                arguments = listOf(navArgument("tab") { type = NavType.IntType; defaultValue = 0 }),
            ) { with(OrderListScreenRoute(controller)) { invoke(it) } }
            // id is a Long defaulting to 0L; "mall/detail?id=42" passes 42 to the detail page.
            composable(
                route = "mall/detail?id={id}",
                arguments = listOf(
                    navArgument("id") { type = NavType.LongType; defaultValue = 0L },
                ),
            ) { GoodsDetailDestination(controller)(this, it) }

            // Routes registered by the feature modules.
            registerMall2(controller)
            // Each register call adds its routes to this same builder, so they share the
            // controller and the transitions declared above.
            registerUser2(controller)
            registerMap2(controller)
            registerQuery2(controller)
            registerKeepAlive(controller)
            registerAuthz(controller)
            registerIm(controller)
            // Registered alongside the module routes and opened with no arguments.
            composable("home/all-functions") { AllFunctionsDestination(controller)(this, it) }
        }

        // Global host for the authorization prompt dialog.
        AuthzPromptHost(
            onEntrySelected = { controller.navigate(AuthzRoute.list(0)) },
            onLoginClick = { openLogin(controller) },
        )
    }
}
