package com.fenritra.scenemanage

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager
import com.fenritra.scenemanage.module.login.WelcomeActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start on this machine (build/start.sh): Robolectric hosts the app, which talks to the
 * stand-in backend named by the scenemanage.server setting. Launches the launcher activity,
 * follows the activities it starts, prints each screen and saves a PNG of it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        var activity: Activity = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        show(activity)
        // a first start shows the guide: a user goes on to its last page and taps it
        val guide = activity.findViewById<ViewPager>(R.id.viewpager_welcome_a)
        if (guide.adapter != null) {
            guide.setCurrentItem(guide.adapter!!.count - 1, false)
            shadowOf(Looper.getMainLooper()).idle()
            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
                guide.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, guide.width / 2f, guide.height / 2f, 0))
        }
        for (step in 1..10) {
            val shadow = shadowOf(activity)
            var intent: Intent? = null
            TestServer.idleUntil(3000) {
                intent = intent ?: shadow.nextStartedActivity
                // a system screen (such as the permission request) is named, not hosted
                intent?.takeIf { it.component == null }?.let { println("System screen asked: ${it.action}"); intent = null }
                intent != null
            }
            val started = intent ?: break
            val cls = Class.forName(started.component!!.className).asSubclass(Activity::class.java)
            activity = Robolectric.buildActivity(cls, started).setup().get()
            TestServer.idleUntil(2000) { false }
            show(activity)
        }
    }

    private fun show(activity: Activity) {
        val name = activity.javaClass.simpleName
        println("Showing: ${activity.javaClass.name}")
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screenshots/$name.png")
        file.parentFile!!.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved: ${file.path}")
    }
}
