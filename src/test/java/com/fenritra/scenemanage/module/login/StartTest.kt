package com.fenritra.scenemanage.module.login

import android.widget.EditText
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.AppTest
import com.fenritra.scenemanage.TestServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest : AppTest() {
    @Test
    fun launcherOpensLoginScreen() {
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        var next = shadowOf(welcome).nextStartedActivity
        TestServer.idleUntil { next = next ?: shadowOf(welcome).nextStartedActivity; next != null }
        assertEquals(LoginActivity::class.java.name, next!!.component!!.className)

        val login = Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()
        assertNotNull(login.findViewById<EditText>(R.id.username_et_login_a))
        assertNotNull(login.findViewById<EditText>(R.id.password_et_login_a))
        assertEquals("登录", login.findViewById<android.widget.Button>(R.id.login_bt_login_a).text.toString())
    }
}
