package com.caldavia.sucha.testing

import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.caldavia.sucha.core.Session
import com.caldavia.sucha.core.net.Api
import com.caldavia.sucha.core.net.CreateVipOrderBody
import com.caldavia.sucha.core.net.UserInfo
import com.caldavia.sucha.core.net.unwrap
import com.caldavia.sucha.stubserver.DAY_MS
import com.caldavia.sucha.stubserver.StubServer
import com.caldavia.sucha.stubserver.carReport
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration

/**
 * Marks an order of any kind (VIP, mall or car report) as paid, as a payment provider's notice would.
 * It lies among the tests: the stand-in itself never marks an order paid, so in the running app payments stay unpaid.
 */
fun StubServer.settlePaymentForTest(orderSn: String): Boolean = synchronized(state) {
    state.vipOrders[orderSn]?.takeIf { !it.paid }?.let { o ->
        val u = state.users[o.userId] ?: return false
        o.paid = true
        val current = state.vipNow(u)
        // an upgrade was credited with the days left, so the new tier runs from now
        u.vipEnd = if (o.vipType > current && current > 0) state.now() + o.days * DAY_MS else maxOf(state.now(), u.vipEnd) + o.days * DAY_MS
        u.vipType = maxOf(o.vipType, current)
        return true
    }
    state.mallOrders.firstOrNull { it.orderSn == orderSn && it.status == 0 }?.let { o ->
        o.status = 1; o.payTime = state.now(); return true
    }
    state.carOrders.firstOrNull { it.orderSn == orderSn && !it.paid }?.let { o ->
        o.paid = true; o.report = carReport(o); return true
    }
    false
}

/** Buys [vipType] membership for the signed-in user; the order is paid only through settlePaymentForTest. */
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

/** The host's device is online: its active network offers internet. */
fun goOnline() {
    val cm = ApplicationProvider.getApplicationContext<android.app.Application>().getSystemService(ConnectivityManager::class.java)
    shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
}
