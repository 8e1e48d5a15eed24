package com.fenritra.scenemanage

import android.os.Looper
import org.junit.BeforeClass
import org.robolectric.Shadows.shadowOf
import stubs.backend.Backend

/**
 * The stand-in backend, started once in process; the app is pointed at it through its
 * local-server setting before the Application starts.
 */
object TestServer {
    val backend: Backend by lazy {
        Backend.start(0).also { System.setProperty("scenemanage.server", it.baseUrl().removeSuffix("cpmi-api/")) }
    }

    /** Runs the main looper until [done] holds or the time is up (requests answer on io threads). */
    fun idleUntil(millis: Long = 5000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** Base of the app's tests: the backend runs and the setting is made before the Application starts. */
abstract class AppTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            TestServer.backend
        }
    }
}
