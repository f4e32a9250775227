package com.caldavia.sucha.core.loc

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** The device position: Tencent → AMap → the system LocationManager, which the host sets here. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@OptIn(ExperimentalCoroutinesApi::class)
class LocatorTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    @Before
    fun enableLocation() {
        shadowOf(lm).setLocationEnabled(true)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
    }

    /**
     * Runs [Locator.currentFix] on the main looper while the host's GPS reports [position] each
     * (looper) second, for up to a minute of real time.
     */
    private fun locate(position: Location? = null): LocationFix? {
        val fix = CoroutineScope(Dispatchers.Main).async { Locator.currentFix(app) }
        val deadline = System.nanoTime() + 60_000_000_000L
        while (!fix.isCompleted && System.nanoTime() < deadline) {
            position?.let { shadowOf(lm).simulateLocation(Location(it).apply { time = System.currentTimeMillis() }) }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            Thread.sleep(50)
        }
        return fix.getCompleted()
    }

    @Test
    fun currentFixReturnsThePositionTheHostSetWithSourceAndTrust() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val fix = locate(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 31.2304; longitude = 121.4737; accuracy = 12f
        })!!
        assertEquals(31.2304, fix.latitude, 1e-5)
        assertEquals(121.4737, fix.longitude, 1e-5)
        assertEquals("gps", fix.source)
        assertEquals(FixTrust.HIGH, fix.trust)
        assertEquals(LocateStatus.OK, Locator.lastStatus)
    }

    @Test
    fun deniedPermissionOrLocationOffGivesTheLocatorsHint() {
        assertNull(locate())
        assertEquals(LocateStatus.NO_PERMISSION, Locator.lastStatus)
        assertEquals("未授予定位权限，请在系统设置中开启精确定位", Locator.lastStatusText)
        assertEquals(Locator.lastStatusText, Locator.locateHint(app))

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(lm).setLocationEnabled(false)
        assertNull(locate())
        assertEquals(LocateStatus.SERVICE_DISABLED, Locator.lastStatus)
        assertEquals("系统定位服务未开启，请打开 GPS 或网络定位", Locator.lastStatusText)
        assertEquals(Locator.lastStatusText, Locator.locateHint(app))
    }

    @Test
    fun coordTransformShiftsPointsInsideChinaOnlyAndInvertsTheShift() {
        val (gLat, gLng) = CoordTransform.wgs84ToGcj02(39.9087, 116.3975)
        val shift = distanceMetersBetween(39.9087, 116.3975, gLat, gLng)
        assertTrue("shift $shift m", shift in 100f..1000f)
        val (wLat, wLng) = CoordTransform.gcj02ToWgs84(gLat, gLng)
        assertTrue(distanceMetersBetween(39.9087, 116.3975, wLat, wLng) < 0.5f)

        assertEquals(35.6812 to 139.7671, CoordTransform.wgs84ToGcj02(35.6812, 139.7671))
        assertEquals(35.6812 to 139.7671, CoordTransform.gcj02ToWgs84(35.6812, 139.7671))
    }
}
