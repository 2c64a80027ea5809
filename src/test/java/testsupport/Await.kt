package testsupport

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import psyt.server.ApiServer

/** The API server stand-in; started before ApiUrls is first read, so the app talks to it. */
val apiServer: ApiServer = ApiServer.startOnce()

/** Runs the main looper until done() holds: HTTP callbacks come from other threads. */
fun awaitMain(what: String, done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(20)
    }
    throw AssertionError("timed out waiting for $what")
}
