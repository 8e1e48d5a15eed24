/*
 * Checks the first and later starts of WelcomeActivity. On the first start, a three-page guide
 * shows and tapping its last page opens LoginActivity. A second build has no guide adapter and
 * opens LoginActivity by itself; the login form is then built from that intent and checked.
 */
package com.fenritra.scenemanage.module.login

import android.os.Looper
import android.view.MotionEvent
import android.widget.EditText
import androidx.viewpager.widget.ViewPager
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.AppTest
import com.fenritra.scenemanage.TestServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest : AppTest() {
    @Test
    fun firstStartShowsTheGuideWhoseLastPageOpensLoginThenStartsGoStraightOn() {
        val first = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        val guide = first.findViewById<ViewPager>(R.id.viewpager_welcome_a)
        assertEquals(3, guide.adapter!!.count)
        // the last page, tapped
        guide.setCurrentItem(2, false)
        shadowOf(Looper.getMainLooper()).idle()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            // A tap is a down event followed by an up event at the pager's centre.
            guide.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, guide.width / 2f, guide.height / 2f, 0))
        // peek leaves the intent in the queue so the next line can take it.
        TestServer.idleUntil { shadowOf(first).peekNextStartedActivity() != null }
        assertEquals(LoginActivity::class.java.name, shadowOf(first).nextStartedActivity.component!!.className)

        // the version is stored: the next start goes straight on
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        assertNull(welcome.findViewById<ViewPager>(R.id.viewpager_welcome_a).adapter)
        var next = shadowOf(welcome).nextStartedActivity
        // The intent may start at once or later. A first read is kept if it found one; otherwise
        // the loop keeps polling.
        TestServer.idleUntil { next = next ?: shadowOf(welcome).nextStartedActivity; next != null }
        assertEquals(LoginActivity::class.java.name, next!!.component!!.className)

        val login = Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()
        assertNotNull(login.findViewById<EditText>(R.id.username_et_login_a))
        assertNotNull(login.findViewById<EditText>(R.id.password_et_login_a))
        assertEquals("登录", login.findViewById<android.widget.Button>(R.id.login_bt_login_a).text.toString())
    }
}
