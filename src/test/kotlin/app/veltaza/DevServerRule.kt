package app.veltaza

import devserver.DevServer
import java.net.BindException
import java.net.InetSocketAddress
import java.nio.file.Path
import org.junit.rules.ExternalResource

/**
 * Starts stubs/devserver on 127.0.0.1:443 before a test class that fetches from the hosts the
 * code names; surefire's argLine maps those names to this machine and trusts the server's key.
 * The server stays up for the rest of the JVM. A port already held is taken to be the same server,
 * started by a test in another Robolectric sandbox or by hand.
 *
 * Use: `companion object { @get:ClassRule @JvmStatic val server = DevServerRule() }`.
 */
class DevServerRule : ExternalResource() {
    override fun before() = startOnce()

    private companion object {
        private var started = false

        @Synchronized
        fun startOnce() {
            if (started) return
            try {
                DevServer.start(
                    Path.of("stubs/devserver/files"),
                    Path.of("target/devserver/server.p12"),
                    InetSocketAddress("127.0.0.1", 443),
                )
            } catch (_: BindException) {
                // Already served on this port.
            }
            started = true
        }
    }
}
