package com.fenritra.scenemanage.module.main

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.TestServer
import com.fenritra.scenemanage.module.common.authority.AuthorityPresenter
import com.fenritra.scenemanage.module.homepage.HomeFragment
import com.fenritra.scenemanage.utils.constants.UserConstants
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** MainActivity opened as a login and a project choice open it, for the main area's tests. */
object MainScreen {
    /** Signs in, sets the flags login and project choice set, starts MainActivity and waits for the home feed and the user's rights. */
    fun start(userId: String = "u1", account: String = "admin", projectId: String = "p1",
              projectUserId: String = "pu1", userTag: String = "JS"): ActivityController<MainActivity> {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "robo-device")
        TestServer.signIn(userId, account, projectId, projectUserId, userTag)
        UserConstants.isSceneFirst = true
        UserConstants.isPersonInfoFirst = true
        UserConstants.personInfo = false
        UserConstants.sceneMenuFirst = true
        val controller = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("type", "selectProject")).setup()
        // the profile, the feed and the user's rights come in requests of their own
        settle { UserConstants.personInfo && feed(controller.get()).adapter!!.itemCount > 1 && AuthorityPresenter().getAuthorityCache() != null }
        return controller
    }

    fun home(main: MainActivity) = main.supportFragmentManager.findFragmentById(R.id.main_fl_main_a) as HomeFragment

    fun feed(main: MainActivity): RecyclerView = home(main).requireView().findViewById(R.id.data_rv_list_a)

    /** Lets the refresh delay pass, then runs the main looper until [done]. */
    fun settle(done: () -> Boolean) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        TestServer.idleUntil(done = done)
    }

}
