package com.caldavia.sucha.testing

import com.caldavia.sucha.stubserver.StubServer
import org.junit.rules.ExternalResource
import java.net.InetAddress
import java.net.ServerSocket

/**
 * Starts the stand-in backend in-process on a free port for one test and points the app at it
 * through the `sucha.server` system property; stops it and clears the property afterwards.
 */
class StubServerRule : ExternalResource() {
    lateinit var server: StubServer
        private set

    val url: String get() = server.url

    override fun before() {
        // The app's clients keep the base URL they were built with, so every test of one JVM
        // gets a fresh server on the same port (given, so that the server may rebind it at once).
        if (port == 0) port = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { it.localPort }
        server = StubServer().start(port)
        System.setProperty("sucha.server", server.url)
    }

    override fun after() {
        System.clearProperty("sucha.server")
        server.shutdown()
    }

    private companion object {
        var port = 0
    }
}
