package com.fenritra.scenemanage.module.homepage.condition

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.GridView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.TestServer
import com.fenritra.scenemanage.module.homepage.SceneModuleActivity
import com.fenritra.scenemanage.module.main.MainScreen
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** Lets delayed work (refreshes posted 1 s ahead) run, then waits until [done]. */
fun settle(done: () -> Boolean) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
    TestServer.idleUntil(done = done)
}

/** Row [i] of a list, after laying the list out. */
fun RecyclerView.row(i: Int): View {
    scrollToPosition(i)
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 20000)
    return findViewHolderForAdapterPosition(i)!!.itemView
}

/** The text of view [id] of a screen. */
fun text(screen: Activity, id: Int) = screen.findViewById<TextView>(id).text.toString()

/** The views of [type] in a view tree. */
fun <T : View> View.findAll(type: Class<T>): List<T> = when {
    type.isInstance(this) -> listOf(type.cast(this)!!)
    this is android.view.ViewGroup -> (0 until childCount).flatMap { getChildAt(it).findAll(type) }
    else -> emptyList()
}

/** The texts of view [id] in each row of a list (null where a row has none). */
fun RecyclerView.texts(id: Int) = (0 until adapter!!.itemCount).map { row(it).findViewById<TextView?>(id)?.text?.toString() }

/** The screens these tests start; [closeAll] destroys them, so none reacts to later tests' events. */
private val opened = mutableListOf<ActivityController<*>>()

fun <T : Activity> build(type: Class<T>, intent: Intent = Intent()): T = Robolectric.buildActivity(type, intent).setup().also { opened += it }.get()

fun closeAfter(controller: ActivityController<*>) {
    opened += controller
}

fun closeAll() {
    opened.asReversed().forEach { runCatching { it.pause().stop().destroy() } }
    opened.clear()
}

/** The screen [from] started last, created (it must be of [type]). */
fun <T : Activity> next(from: Activity, type: Class<T>): T {
    val intent = shadowOf(from).nextStartedActivity
    assertEquals(type.name, intent.component!!.className)
    return build(type, intent)
}

private fun GridView.tap(name: String): Boolean {
    val at = (0 until adapter.count).firstOrNull { (adapter.getItem(it) as Map<*, *>)["ItemText"] == name } ?: return false
    performItemClick(null, at, 0)
    return true
}

/**
 * The home screen as a login and project choice open it (which also caches the user's rights);
 * taps the module [name] on its grid, or else on the all-modules page; returns the screen it opens.
 */
fun <T : Activity> openFromHome(name: String, type: Class<T>, userId: String = "u1", account: String = "admin",
                                projectId: String = "p1", projectUserId: String = "pu1", userTag: String = "JS"): T {
    val main = MainScreen.start(userId, account, projectId, projectUserId, userTag).also(::closeAfter).get()
    val grid = MainScreen.feed(main).row(0).findViewById<GridView>(R.id.module_gv_scene_f)
    if (grid.tap(name)) return next(main, type)
    grid.performItemClick(null, grid.adapter.count - 1, 0)
    val all = next(main, SceneModuleActivity::class.java)
    val groups = all.findViewById<RecyclerView>(R.id.module_rv_a)
    (0 until groups.adapter!!.itemCount).first { groups.row(it).findViewById<GridView>(R.id.module_gv_scene_menu_type_i).tap(name) }
    return next(all, type)
}

/** The operate menu a screen's [anchor] opens: its rows by name. */
fun operateMenu(screen: Activity, anchor: Int): Map<String, View> {
    screen.findViewById<View>(anchor).performClick()
    val list = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.list_rv_right_add_l)
    return (0 until list.adapter!!.itemCount).associate { list.row(it).findViewById<TextView>(R.id.text_add_type_i).text.toString() to list.row(it) }
}

/** A stored item of the stand-in backend. */
fun stored(coll: String, id: String): JsonObject? =
    synchronized(TestServer.backend) { TestServer.backend.stored(coll).map { it.asJsonObject }.firstOrNull { it["id"].asString == id } }
