/*
 * Test helpers: a JUnit rule that runs a new StubServer for each test on the port in base_url, so
 * the app's requests reach it and its data starts afresh, and a polling wait loop.
 */
package ir.zendetro.studio.cinema

import android.net.Uri
import android.os.Looper
import ir.myavanet.android.R
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import stubs.StubServer

/** Starts a fresh stand-in server, on the port of the base-URL setting, around each test. */
class ServerRule : ExternalResource() {
    lateinit var server: StubServer

    override fun before() {
        // base_url must name an explicit port, because Uri.getPort returns -1 without one.
        server = StubServer.start(Uri.parse(App.instance.getString(R.string.base_url)).port)
    }

    override fun after() = server.stop()
}

/** Runs the main looper until condition holds, while background work (requests) goes on. */
fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        // Fails with IllegalStateException once the timeout passes; the 20 ms sleep lets request
        // threads progress between polls.
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
        Thread.sleep(20)
    }
}
