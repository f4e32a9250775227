package com.caldavia.sucha.testing

import com.caldavia.sucha.stubserver.StubServer
import org.junit.rules.ExternalResource

/**
 * Starts the stand-in backend in-process on a free port for one test and points the app at it
 * through the `sucha.server` system property; stops it and clears the property afterwards.
 */
class StubServerRule : ExternalResource() {
    lateinit var server: StubServer
        private set

    val url: String get() = server.url

    override fun before() {
        server = StubServer().start(0)
        System.setProperty("sucha.server", server.url)
    }

    override fun after() {
        System.clearProperty("sucha.server")
        server.shutdown()
    }
}
