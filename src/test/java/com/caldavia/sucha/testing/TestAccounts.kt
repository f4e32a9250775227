package com.caldavia.sucha.testing

import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.caldavia.sucha.core.Session
import com.caldavia.sucha.core.net.Api
import com.caldavia.sucha.core.net.CreateVipOrderBody
import com.caldavia.sucha.core.net.UserInfo
import com.caldavia.sucha.core.net.unwrap
import com.caldavia.sucha.stubserver.settlePaymentForTest
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Buys [vipType] membership for the signed-in user; the order is paid only through the stand-in's test-only settle. */
fun StubServerRule.buyVip(vipType: Int) = runBlocking {
    server.settlePaymentForTest(Api.service.createVipOrder(CreateVipOrderBody("30", vipType)).unwrap()!!.orderSn)
    Session.userInfoJson = Api.rawJson.encodeToString(UserInfo.serializer(), Api.service.getUserInfo().unwrap()!!)
}

/** The host's device position: the system LocationManager reports [lat], [lon] and the main looper moves on a little. */
fun reportDevicePosition(lat: Double, lon: Double) {
    val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    val lm = app.getSystemService(LocationManager::class.java)
    shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
    shadowOf(lm).setLocationEnabled(true)
    shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat; longitude = lon; accuracy = 10f; time = System.currentTimeMillis()
    })
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
}
