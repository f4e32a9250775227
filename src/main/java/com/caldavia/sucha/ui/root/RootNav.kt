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

@Composable
fun SuchaRootNav(debugStartRoute: String? = null) {
    val controller = rememberNavController()
    // A plain route starts the graph directly; routes with arguments are navigated to after start.
    val directStart = debugStartRoute?.takeIf {
        // A route containing "?" or "{" cannot serve as the start destination, because
        // startDestination must equal a registered pattern. So "settings" starts the graph
        // directly, while "query/location?type=2" starts at "main" and is navigated to afterwards.
        // A blank route also falls back to "main".
        it.isNotBlank() && !it.contains("?") && !it.contains("{")
    }
    val startRoute = directStart ?: "main"

    // Keyed on debugStartRoute, so this runs again only when that route changes, not on every
    // recomposition.
    LaunchedEffect(debugStartRoute) {
        // Nothing is pushed when there is no debug route or when it already served as the start
        // destination, so the start screen never appears twice on the stack.
        if (debugStartRoute.isNullOrBlank() || directStart != null) return@LaunchedEffect
        // navigate needs the graph that NavHost sets during composition. The delay gives the first
        // frame time to set it. runCatching drops a failed navigate, such as an unknown route, and
        // leaves "main" showing.
        delay(400)
        runCatching { controller.navigate(debugStartRoute) }
    }

    // The parameter shadows the outer controller. Callers pass the same instance.
    fun openLogin(controller: NavHostController) = controller.navigate("login")

    // Children of a Box draw in order, so the authorization prompt placed after NavHost sits above
    // every screen.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // A forward enter fades in while rising from 1/18 of the height, so a 1800 px container
        // starts 100 px low. A back enter slides in from the left by 1/12 of the width. Exits only
        // fade.
        NavHost(
            navController = controller,
            startDestination = startRoute,
            enterTransition = { fadeIn(tween(260)) + slideInVertically(tween(260)) { it / 18 } },
            exitTransition = { fadeOut(tween(180)) },
            popEnterTransition = { fadeIn(tween(220)) + slideInHorizontally(tween(220)) { -it / 12 } },
            popExitTransition = { fadeOut(tween(160)) },
        ) {
            composable("login") { LoginScreen(controller) }
            composable("main") { MainScreen(controller) }
            // Arguments left out of the query take their defaults, so a bare "car/query" opens
            // with menuId 1.
            composable(
                route = "car/query?menuId={menuId}&title={title}",
                arguments = listOf(
                    navArgument("menuId") { type = NavType.IntType; defaultValue = 1 },
                    navArgument("title") { type = NavType.StringType; defaultValue = "车辆信息" },
                ),
            ) { CarQueryScreen(controller) }
            // This route reads "menusId" as a string, while car/query reads "menuId" as an Int.
            // Callers must use each route's own name and type.
            composable(
                route = "records?menusId={menusId}&title={title}",
                arguments = listOf(
                    navArgument("menusId") { type = NavType.StringType; defaultValue = "" },
                    navArgument("title") { type = NavType.StringType; defaultValue = "查询记录" },
                ),
            ) { RecordsScreen(controller) }
            // Here menuId is a string, unlike car/query, so a non-numeric value is accepted.
            composable(
                route = "report?orderSn={orderSn}&menuId={menuId}&title={title}",
                arguments = listOf(
                    navArgument("orderSn") { type = NavType.StringType; defaultValue = "" },
                    navArgument("menuId") { type = NavType.StringType; defaultValue = "" },
                    navArgument("title") { type = NavType.StringType; defaultValue = "查询报告" },
                ),
            ) { ReportScreen(controller) }
            composable("settings") { SettingsScreen(controller) }
            composable("daka") { DakaScreen(controller) }
            composable("daka/records") { DakaRecordsScreen(controller) }
            composable("fence") { FenceScreen(controller) }
            composable("calculator") { CalculatorScreen(controller) }
            composable("camera") { CameraScreen(controller) }
            composable("vip") { VipScreen(controller) }
            composable("query/phone-place") { PhonePlaceScreen(controller) }
            composable("query/register-time") { RegisterTimeScreen(controller) }
            composable("query/online-state") { OnlineStateScreen(controller) }
            composable("query/ip") { IpScreen(controller) }
            composable("query/plate-value") { PlateValueScreen(controller) }
            composable(
                route = "query/location?type={type}",
                arguments = listOf(
                    navArgument("type") { type = NavType.IntType; defaultValue = 1 },
                ),
            ) { LocationScreen(controller) }
            composable("demo/track") { DemoTrackScreen(controller) }
            composable("demo/fence") { DemoFenceScreen(controller) }
            composable("demo/sos") { DemoSosScreen(controller) }
            composable("demo/location") { DemoLocationScreen(controller) }
            composable("location/map") { LocationMapScreen(controller) }
            composable(
                route = "query/location-history?type={type}",
                arguments = listOf(
                    navArgument("type") { type = NavType.IntType; defaultValue = 1 },
                ),
            ) { LocationHistoryScreen(controller) }
            // History list for a query type, with an optional header title.
            composable(
                route = "query/history?type={type}&title={title}",
                arguments = listOf(
                    navArgument("type") { type = NavType.IntType; defaultValue = 1 },
                    navArgument("title") { type = NavType.StringType; defaultValue = "查询记录" },
                ),
            ) { HistoryScreen(controller) }
            // Web page for a URL, with a display title.
            composable(
                route = "web?url={url}&title={title}",
                arguments = listOf(
                    navArgument("url") { type = NavType.StringType; defaultValue = "" },
                    navArgument("title") { type = NavType.StringType; defaultValue = "" },
                ),
            ) { WebScreen(controller) }
            // Agreement page by article id; defaults to the privacy terms.
            composable(
                route = "agreement/{id}?title={title}",
                arguments = listOf(
                    navArgument("id") { type = NavType.IntType; defaultValue = 3 },
                    navArgument("title") { type = NavType.StringType; defaultValue = "隐私条款" },
                ),
            ) { AgreementScreen(controller) }
            // Placeholder page showing the given title.
            composable(
                route = "placeholder?title={title}",
                arguments = listOf(
                    navArgument("title") { type = NavType.StringType; defaultValue = "" },
                ),
            ) { PlaceholderScreen(controller) }
            composable("mall/cart") { MallCartScreen(controller) }
            composable("mall/collect") { MallCollectScreen(controller) }
            composable("mall/browse") { MallBrowseScreen(controller) }
            composable("guardian/detail") { GuardianDetailScreen(controller) }
            composable("violation-notice") { ViolationNoticeScreen(controller) }
            composable("about") { AboutScreen(controller) }
            composable("about/version") { AboutVersionScreen(controller) }
            composable("messages") { MessagesScreen(controller) }
            composable("track") { TrackScreen(controller) }
            composable("sos") { SosScreen(controller) }
            composable("complaint") { ComplaintScreen(controller) }
            composable("refund") { RefundScreen(controller) }

            composable("mall/invoice") { MallInvoiceScreen(controller) }
            composable("mall/address") { MallAddressScreen(controller) }
            composable("mall/create-order") { MallCreateOrderScreen(controller) }
            composable(
                route = "mall/orders?tab={tab}",
                arguments = listOf(navArgument("tab") { type = NavType.IntType; defaultValue = 0 }),
            ) { MallOrdersScreen(controller) }
            // The id is a Long, and 0 is used when it is absent.
            composable(
                route = "mall/detail?id={id}",
                arguments = listOf(
                    navArgument("id") { type = NavType.LongType; defaultValue = 0L },
                ),
            ) { MallDetailScreen(controller) }

            // Routes registered by the feature modules.
            registerMall2(this, controller)
            // All modules add to the same builder as the routes above and receive the same
            // controller.
            registerUser2(this, controller)
            registerMap2(this, controller)
            registerQuery2(this, controller)
            registerKeepAlive(this, controller)
            registerAuthz(this, controller)
            registerIm(this, controller)
            composable("home/all-functions") { AllFunctionsScreen(controller) }
        }

        // Global host for the authorization prompt dialog.
        AuthzPromptHost(
            onEntrySelected = { controller.navigate(AuthzRoute.list(0)) },
            onLoginClick = { openLogin(controller) },
        )
    }
}
