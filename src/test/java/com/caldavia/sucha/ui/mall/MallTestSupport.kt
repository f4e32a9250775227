package com.caldavia.sucha.ui.mall

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.caldavia.sucha.testing.StubServerRule
import com.caldavia.sucha.testing.logIn
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/** Logs in through the stand-in's real login; the process-wide order draft starts without an address. */
fun StubServerRule.mallLogIn(phone: String) {
    logIn(phone)
    MallDraft.addressFlow.value = null
}

/** Lets the compose rule start a plain ComponentActivity (the build merges no library manifests). */
class ComponentActivityRule : ExternalResource() {
    override fun before() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app.packageManager).addActivityIfNotPresent(
            android.content.ComponentName(app, androidx.activity.ComponentActivity::class.java),
        )
    }
}
