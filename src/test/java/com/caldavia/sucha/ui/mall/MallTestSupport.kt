package com.caldavia.sucha.ui.mall

import com.caldavia.sucha.testing.StubServerRule
import com.caldavia.sucha.testing.logIn

/** Logs in through the stand-in's real login; the process-wide order draft starts without an address. */
fun StubServerRule.mallLogIn(phone: String) {
    logIn(phone)
    MallDraft.addressFlow.value = null
}
