package com.caldavia.sucha.ui.map2

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.core.app.ActivityOptionsCompat
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import android.os.Looper
import androidx.activity.ComponentActivity
import com.caldavia.sucha.core.Session
import com.caldavia.sucha.core.loc.CoordTransform
import com.caldavia.sucha.core.net.Api
import com.caldavia.sucha.core.net.ClockInBody
import com.caldavia.sucha.core.net.FenceCreateBody
import com.caldavia.sucha.core.net.unwrap
import com.caldavia.sucha.testing.ComposeHostRule
import com.caldavia.sucha.testing.StubServerRule
import com.caldavia.sucha.testing.logIn
import com.caldavia.sucha.ui.daka.DakaRecordsScreen
import com.caldavia.sucha.ui.daka.DakaScreen
import com.caldavia.sucha.ui.fence.FenceScreen
import java.time.Duration
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** Geofences, clock-in and their map views (F01–F02, D01–D02, M06–M09) through their screens against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FenceDakaTest {
    @get:Rule(order = 0) val stub = StubServerRule()
    @get:Rule(order = 1) val host = ComposeHostRule()
    @get:Rule(order = 2) val compose = createAndroidComposeRule<ComponentActivity>()

    private val lat = 31.2304
    private val lon = 121.4737

    private fun hasText(text: String, substring: Boolean = false) =
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()

    private fun waitForText(text: String, substring: Boolean = false) = compose.waitUntil(30_000) { hasText(text, substring) }

    private fun waitAtDevice(condition: () -> Boolean) = compose.waitUntil(60_000) {
        reportFix(lat, lon)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        condition()
    }

    @Test
    fun createTwoFencesAroundTheDeviceThenDeleteOne() {
        stub.logIn("13800000012")
        allowLocation()
        compose.setContent { FenceScreen(onBack = {}) }
        waitForText("还没有设置围栏")
        compose.onNodeWithText("新建围栏").performClick()
        waitAtDevice { hasText("创建") && !hasText("定位中…") }
        compose.onNodeWithText("创建").performClick()
        assertEquals("请填写围栏名称", ShadowToast.getTextOfLatestToast())
        for ((i, name) in listOf("家", "公司").withIndex()) {
            if (i > 0) { compose.onNodeWithText("新建围栏").performClick(); waitAtDevice { hasText("创建") && !hasText("定位中…") } }
            compose.onAllNodes(hasSetTextAction())[0].performTextInput(name)
            compose.onNodeWithText("创建").performClick()
            waitForText("共 ${i + 1} 个围栏")
        }
        compose.onNodeWithText("公司").assertExists()
        val fences = runBlocking { Api.service.myFences().unwrap()!! }
        val (gLat, gLon) = CoordTransform.wgs84ToGcj02(lat, lon)
        val centre = fences.first().centerPoint.split(',').map { it.toDouble() }
        assertEquals(gLat, centre[0], 1e-6); assertEquals(gLon, centre[1], 1e-6)
        assertEquals(150.0, fences.first().radius, 0.0)
        compose.onAllNodesWithText("删除")[0].performClick()
        waitForText("共 1 个围栏")
    }

    @Test
    fun fenceHistoryShowsEnterAndLeaveFromReportedPositions() {
        stub.logIn("13800000009")
        val fence = runBlocking {
            Api.service.createFence(FenceCreateBody("学校", "$lat,$lon", 200)).unwrap()!!
            Api.service.createFence(FenceCreateBody("公园", "${lat + 0.1},$lon", 200)).unwrap()!!
        }
        runBlocking {
            // inside the park, then 2 km away
            for (p in listOf(lat + 0.1 to lon, lat + 0.12 to lon)) {
                Api.service.receiveLocation(buildJsonObject { put("latitude", p.first); put("longitude", p.second) })
            }
        }
        compose.setContent {
            val nav = rememberNavController()
            NavHost(nav, "map2/tools") { registerMap2(nav) }
            androidx.compose.runtime.LaunchedEffect(Unit) {
                nav.navigate("map2/fence/history?fenceId=${fence.fenceId}&fenceName=${android.net.Uri.encode(fence.fenceName)}")
            }
        }
        waitForText("离开公园", substring = true)
        compose.onNodeWithText("进入公园", substring = true).assertExists()
        waitForText("学校")
        compose.onNodeWithText("学校").performClick()
        waitForText("暂无进出记录")
    }

    @Test
    fun fenceHistoryReloadAfterLoginShowsTheRecords() {
        Session.init(compose.activity.application)
        compose.setContent {
            val nav = rememberNavController()
            NavHost(nav, "map2/fence/history") { registerMap2(nav) }
        }
        waitForText("请先登录后查看围栏记录")
        stub.logIn("13800000009")
        runBlocking {
            Api.service.createFence(FenceCreateBody("公园", "$lat,$lon", 200)).unwrap()!!
            for (p in listOf(lat to lon, lat + 0.02 to lon)) {
                Api.service.receiveLocation(buildJsonObject { put("latitude", p.first); put("longitude", p.second) })
            }
        }
        compose.onNodeWithText("重新加载").performClick()
        waitForText("离开公园", substring = true)
    }

    @Test
    fun clockInWithAPhotoOpensTheRecords() {
        Session.init(compose.activity.application)
        shadowOf(compose.activity.application).grantPermissions(android.Manifest.permission.CAMERA)
        allowLocation()
        val registry = object : ActivityResultRegistry() {
            override fun <I, O> onLaunch(requestCode: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {
                dispatchResult(requestCode, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888))
            }
        }
        compose.setContent {
            CompositionLocalProvider(LocalActivityResultRegistryOwner provides object : ActivityResultRegistryOwner {
                override val activityResultRegistry = registry
            }) {
                val nav = rememberNavController()
                NavHost(nav, "daka") {
                    composable("daka") { DakaScreen(onBack = { nav.popBackStack() }, onOpenRecords = { nav.navigate("daka/records") }) }
                    composable("daka/records") { DakaRecordsScreen(onBack = { nav.popBackStack() }) }
                }
            }
        }
        waitAtDevice { hasText("坐标") }
        compose.onNodeWithText("立即打卡").performClick()
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast())
        stub.logIn("13800000001")
        compose.onNodeWithText("点击拍照（可选）").performClick()
        compose.onNodeWithText("立即打卡").performClick()
        compose.waitUntil(30_000) { !hasText("立即打卡") }
        assertEquals("打卡成功", ShadowToast.getTextOfLatestToast())
        val row = runBlocking { Api.service.clockInList().rows.single() }
        assertTrue(row.img.startsWith("http"))
        assertEquals(CoordTransform.wgs84ToGcj02(lat, lon).first, row.latitude, 1e-6)
        waitForText(row.createTime)
    }

    @Test
    fun photoViewerLoadsTheAddressAsSent() {
        val url = "https://api.example/static/img/a.png?sig=ab%2Bcd%3D"
        val loaded = java.util.concurrent.CopyOnWriteArrayList<String>()
        coil.Coil.setImageLoader(coil.ImageLoader.Builder(compose.activity).components {
            add(object : coil.intercept.Interceptor {
                override suspend fun intercept(chain: coil.intercept.Interceptor.Chain) = chain.proceed(chain.request.also { loaded += it.data.toString() })
            })
        }.build())
        compose.setContent {
            val nav = rememberNavController()
            NavHost(nav, "map2/tools") { registerMap2(nav) }
            androidx.compose.runtime.LaunchedEffect(Unit) { nav.navigate(Map2Routes.photo(url, "打卡照片")) }
        }
        compose.waitUntil(30_000) { loaded.isNotEmpty() }
        coil.Coil.reset()
        assertEquals(url, loaded.first())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun clockInMapListsDaysAndOpensThePhoto() {
        stub.logIn("13800000006")
        runBlocking {
            Api.service.clockIn(ClockInBody(lat, lon, "人民广场", imgUrl = "https://api.example/static/img/a.png")).unwrap()
            Api.service.clockIn(ClockInBody(lat + 0.01, lon, "南京路", imgUrl = "https://api.example/static/img/b.png")).unwrap()
        }
        compose.setContent {
            val nav = rememberNavController()
            NavHost(nav, "map2/daka") { registerMap2(nav) }
        }
        waitForText("南京路")
        compose.onNodeWithText("人民广场").assertExists()
        compose.onNodeWithText("南京路").performClick()
        waitForText("2/2 点")
        compose.onAllNodesWithText("全部").assertCountEquals(1)
        compose.onAllNodesWithContentDescription("打卡照片")[0].performClick()
        waitForText("MAP.PHOTO")
        // the photo's header reads on the pages' light ground, not on the photo's black
        val header = compose.onNodeWithText("MAP.PHOTO").captureToImage().asAndroidBitmap()
        assertTrue((0 until header.width).map { Color.luminance(header.getPixel(it, header.height / 2)) }.average() > 0.5)
    }
}
