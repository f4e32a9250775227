package com.caldavia.sucha.ui.camera

import android.Manifest
import android.app.Application
import android.content.ContentUris
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.caldavia.sucha.testing.ComposeHostRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale
import kotlin.math.abs

/** CA01 through CameraWatermarkScreen on the stand-in camera: saved photos with and without the watermark, stamped with the shot's time. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w393dp-h851dp", shadows = [CameraWatermarkScreenTest.HostGeocoder::class])
class CameraWatermarkScreenTest {
    /** The host's geocoder: the address of wherever the device stands. */
    @Implements(Geocoder::class)
    class HostGeocoder {
        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
            listOf(Address(Locale.CHINA).apply { adminArea = "上海市"; subLocality = "黄浦区"; thoroughfare = "南京东路" })
    }

    private val app: Application = ApplicationProvider.getApplicationContext()

    @get:Rule(order = 0) val host = ComposeHostRule()

    @get:Rule(order = 1) val compose = createAndroidComposeRule<ComponentActivity>()

    private fun show() = compose.setContent {
        val nav = rememberNavController()
        NavHost(nav, startDestination = "camera") {
            composable("camera") { CameraWatermarkScreen(onBack = { nav.popBackStack() }) }
        }
    }

    private fun exists(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /** Lets the looper run (the host's GPS reporting each second) until [done]. */
    private fun runUntil(lm: LocationManager, done: () -> Boolean) {
        val deadline = System.nanoTime() + 90_000_000_000L
        while (!done() && System.nanoTime() < deadline) {
            shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                latitude = 31.2357; longitude = 121.4845; accuracy = 8f
                time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            })
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            Thread.sleep(30)
        }
    }

    private fun pixelDiffers(a: Int, b: Int) =
        abs(Color.red(a) - Color.red(b)) + abs(Color.green(a) - Color.green(b)) + abs(Color.blue(a) - Color.blue(b)) > 60

    /** Share of pixels in a region that differ between the two pictures. */
    private fun changed(a: Bitmap, b: Bitmap, x0: Int, y0: Int, x1: Int, y1: Int): Double {
        var n = 0
        for (x in x0 until x1) for (y in y0 until y1) if (pixelDiffers(a.getPixel(x, y), b.getPixel(x, y))) n++
        return n.toDouble() / ((x1 - x0) * (y1 - y0))
    }

    @Test
    fun photoWithAndWithoutWatermarkSaved_pixelsDifferWhereItIsDrawn() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).setLocationEnabled(true)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val saved = (1..2).map { ByteArrayOutputStream() }
        shadowOf(app.contentResolver).setNextDatabaseIdForInserts(1)
        saved.forEachIndexed { i, out ->
            shadowOf(app.contentResolver).registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, i + 1L), out)
        }

        show()
        runUntil(lm) { exists("上海市黄浦区南京东路") }
        val (lat, lon) = com.caldavia.sucha.core.loc.CoordTransform.wgs84ToGcj02(31.2357, 121.4845)
        compose.onNodeWithText("GCJ-02  %.6f, %.6f".format(lat, lon)).assertExists()
        Thread.sleep(1_000) // the shot comes a second after the opening; its watermark shows its own time
        var current = false
        runUntil(lm) { compose.mainClock.advanceTimeBy(1_000); exists(SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date())).also { current = it } }
        assertTrue(current)

        fun shoot(out: ByteArrayOutputStream): Bitmap {
            compose.onAllNodes(hasClickAction()).onLast().performClick()
            runUntil(lm) { out.size() > 0 && ShadowToast.getTextOfLatestToast() == "已保存到相册（Pictures/智查）" }
            ShadowToast.reset()
            return BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size())
        }
        val withMark = shoot(saved[0])
        compose.onNodeWithText("水印已开").performClick()
        compose.onNodeWithText("水印已关").assertExists()
        val plain = shoot(saved[1])

        val values = shadowOf(app.contentResolver).insertStatements.map { it.contentValues }
        assertEquals(listOf("Pictures/智查", "Pictures/智查"), values.map { it.getAsString(MediaStore.Images.Media.RELATIVE_PATH) })
        assertEquals(plain.width, withMark.width)
        val w = plain.width; val h = plain.height
        // the watermark box sits at the bottom left; the top right stays the camera's own frame
        assertTrue(changed(withMark, plain, w / 20, h * 3 / 4, w / 2, h - h / 20) > 0.5)
        assertTrue(changed(withMark, plain, w / 2, 0, w, h / 2) < 0.01)
    }

    @Test
    fun permissionsAllowedInTheDialog_watermarkShowsTheAddress() {
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).setLocationEnabled(true)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        show()
        val request = shadowOf(compose.activity).lastRequestedPermission
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        compose.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        runUntil(lm) { exists("上海市黄浦区南京东路") }
        compose.onNodeWithText("上海市黄浦区南京东路").assertExists()
    }

    @Test
    fun cameraPermissionDenied_showsTheScreensMessage() {
        show()
        compose.onNodeWithText("需要相机权限").assertExists()
        compose.onNodeWithText("去授权").performClick()
        val request = shadowOf(compose.activity).lastRequestedPermission
        assertTrue(Manifest.permission.CAMERA in request.requestedPermissions)
        compose.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        compose.waitForIdle()
        compose.onNodeWithText("开启相机权限后即可拍摄带定位水印的照片").assertExists()
        assertTrue(!exists("水印已开"))
    }
}
