/*
 * Turns tapped item labels from the web-based home screen into navigation requests. WebHomeScreen
 * reports a label through openAction, which trims it and sends it to the first branch whose
 * substring test matches. Most branches call onOpenRoute with a fixed route or with a car query
 * route built by carQueryRoute. The location-guard branch calls onOpenLocationGuard instead. A
 * non-empty label that matches no branch goes to onOpenPlaceholder.
 */
package com.caldavia.sucha.ui.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.caldavia.sucha.ui.common.StatusBarAppearance
import java.net.URLEncoder

@Composable
fun HomeQueryScreen(
    onOpenRoute: (String) -> Unit,
    onOpenPlaceholder: (String) -> Unit,
    onOpenKefu: () -> Unit,
    onRequireLogin: () -> Unit,
    onOpenLocationGuard: (Int) -> Unit = {},
) {
    StatusBarAppearance(darkIcons = true)
    // The remember keys are the route and placeholder callbacks, so the same lambda instance
    // reaches WebHomeScreen across recompositions until one of those changes.
    val openAction = remember(onOpenRoute, onOpenPlaceholder) {
        { item: String ->
            val text = item.trim()
            // Branches use substring matching, so the first match wins and the order of branches
            // matters.
            when {
                // Blank labels, which are empty after trimming, are ignored and do not reach the
                // placeholder.
                text.isEmpty() -> Unit
                text.contains("打开全部功能") -> onOpenRoute("home/all-functions")
                text.contains("违规") || text.contains("公示") -> onOpenRoute("violation-notice")
                text.contains("会员") -> onOpenRoute("vip")
                // This branch passes the number 1 to onOpenLocationGuard instead of opening a
                // route.
                text.contains("定位守护") -> onOpenLocationGuard(1)
                text.contains("手机定位") -> onOpenRoute("query/location?type=1")
                text.contains("实时跟踪") -> onOpenRoute("query/location?type=2")
                text.contains("微信定位") -> onOpenRoute("query/location?type=3")
                text.contains("QQ定位") -> onOpenRoute("query/location?type=4")
                text.contains("在网状态") -> onOpenRoute("query/online-state")
                text.contains("入网时长") -> onOpenRoute("query/register-time")
                text.contains("IP定位") -> onOpenRoute("query/ip")
                // With menuId 5 and the title 查车五项, the route becomes car/query?menuId=5&title=
                // followed by the UTF-8 percent-encoded title.
                text.contains("查车五项") -> onOpenRoute(carQueryRoute(5, "查车五项"))
                text.contains("名下车辆") -> onOpenRoute(carQueryRoute(2, "名下车辆"))
                text.contains("查车牌号") -> onOpenRoute(carQueryRoute(6, "查车牌号"))
                text.contains("车牌估值") -> onOpenRoute("query/plate-value")
                text.contains("车辆信息") -> onOpenRoute(carQueryRoute(1, "车辆信息"))
                text.contains("婚姻状况") -> onOpenRoute(carQueryRoute(10, "婚姻状况"))
                text.contains("投保信息") -> onOpenRoute(carQueryRoute(3, "投保信息"))
                text.contains("过户次数") -> onOpenRoute(carQueryRoute(4, "过户次数"))
                text.contains("围栏") -> onOpenRoute("fence")
                text.contains("SOS") -> onOpenRoute("sos")
                text.contains("相机定位") -> onOpenRoute("camera")
                text.contains("车贷计算器") -> onOpenRoute("calculator")
                text.contains("号码归属") -> onOpenRoute("query/phone-place")
                text.contains("车型识别") -> onOpenRoute(carQueryRoute(13, "车型识别"))
                text.contains("行驶证识别") -> onOpenRoute(carQueryRoute(14, "行驶证识别"))
                text.contains("车辆事故") -> onOpenRoute(carQueryRoute(8, "车辆事故"))
                text.contains("维保记录") -> onOpenRoute(carQueryRoute(9, "维保记录"))
                text.contains("人车关系") -> onOpenRoute(carQueryRoute(15, "人车关系"))
                text.contains("异常里程") -> onOpenRoute(carQueryRoute(11, "异常里程"))
                text.contains("电池报告") -> onOpenRoute(carQueryRoute(12, "电池报告"))
                else -> onOpenPlaceholder(text)
            }
        }
    }
    // onOpenLocationGuard also receives the tab index that WebHomeScreen reports.
    WebHomeScreen(onOpen = openAction, onTab = onOpenLocationGuard)
}

/**
 * Only the title is URL-encoded, so characters such as & or = in it cannot split the query string.
 * A space in it becomes "+".
 */
private fun carQueryRoute(menuId: Int, title: String): String =
    "car/query?menuId=$menuId&title=${URLEncoder.encode(title, "UTF-8")}"
