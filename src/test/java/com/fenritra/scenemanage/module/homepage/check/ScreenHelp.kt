package com.fenritra.scenemanage.module.homepage.check

import android.Manifest
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.fenritra.scenemanage.TestServer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Signs in as [TestServer.signIn] does, on a device that granted what the app's start asks for
 * (phone state: the requests' basic params; location) and has an ANDROID_ID.
 */
fun enter(userId: String = "u1", account: String = "admin", projectId: String = "p1", projectUserId: String = "pu1", userTag: String = "JS") {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION)
    Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "robo-device")
    TestServer.signIn(userId, account, projectId, projectUserId, userTag)
}

/** Lets the screens' delayed refresh (posted 1 s ahead) run, then waits until [done]. */
fun settle(done: () -> Boolean) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    TestServer.idleUntil(done = done)
}

/** Row [i] of a list (one whose rows show no title), scrolled to and laid out. */
fun RecyclerView.row(i: Int): View {
    scrollToPosition(i)
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 1920)
    return findViewHolderForAdapterPosition(i)!!.itemView
}

/** The system web view an X5 web view shows its pages in (its own core is absent here). */
fun View.systemWebView(): WebView =
    generateSequence(listOf(this)) { l -> l.flatMap { v -> (v as? ViewGroup)?.let { g -> (0 until g.childCount).map(g::getChildAt) }.orEmpty() }.ifEmpty { null } }
        .flatten().filterIsInstance<WebView>().first()
