package com.fenritra.scenemanage

import android.Manifest
import android.os.Looper
import android.provider.Settings
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.http.ApiClient
import com.fenritra.scenemanage.utils.constants.DownloadConstants
import com.garlerix.libutils.common.SPUtils
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import stubs.backend.Backend
import java.time.Duration
import java.io.File

/**
 * The stand-in backend, started once in process; the app is pointed at it through its
 * local-server setting before the Application starts.
 */
object TestServer {
    val backend: Backend by lazy {
        Backend.start(0).also {
            System.setProperty("scenemanage.server", it.baseUrl().removeSuffix("cpmi-api/"))
            System.setProperty("scenemanage.oss", it.oss.endpoint())
        }
    }

    /**
     * The state a login and a project choice leave (LoginPresenter.saveLoginInfo,
     * SelectProjectActivity, HomePresenter's user info) for a seeded user and project.
     */
    fun signIn(userId: String = "u1", account: String = "admin", projectId: String = "p1",
               projectUserId: String = "pu1", userTag: String = "JS") {
        val context = MyApplication.getContext()
        // the basic params (user, project, device) go with every request only with this permission
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "robo-device-1")
        for ((key, value) in listOf("login" to "true", "userId" to userId, "account" to account,
                "username" to account, "name" to account, "projectId" to projectId, "clientGroupUid" to "c1",
                "projectUserId" to projectUserId, "userTag" to userTag)) {
            SPUtils.put(context, key, value)
        }
        ApiClient.clearRetrofit()
    }

    /** Runs the main looper with its clock moving on (the lists wait 1 s before a request) until [done]. */
    fun settle(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 8000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            Thread.sleep(10)
        }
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

/**
 * Base of the app's tests: the backend runs with its seeded data and the setting is made before
 * the Application starts.
 */
abstract class AppTest {
    /**
     * Robolectric gives each test a new external storage folder, while DownloadConstants' paths
     * and FileProvider's roots are fixed by the first test that reads them: every test keeps the
     * folder DownloadConstants holds, so downloaded files open through the FileProvider.
     */
    @Before
    fun keepExternalStorage() {
        ShadowEnvironment.setExternalStorageDirectory(File(DownloadConstants.DOWNLOAD_LOCATION).parentFile!!.parentFile!!.toPath())
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            // every test class starts from the seeded data
            TestServer.backend.reset()
            // each Robolectric sandbox (e.g. another graphics mode) has its own TestServer and
            // backend: the setting (JVM-wide) must name this one's before the Application starts
            System.setProperty("scenemanage.server", TestServer.backend.baseUrl().removeSuffix("cpmi-api/"))
            System.setProperty("scenemanage.oss", TestServer.backend.oss.endpoint())
        }
    }
}
