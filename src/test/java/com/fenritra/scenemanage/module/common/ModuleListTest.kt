/*
 * Checks ModuleListActivity for topics and conditions against the seeded backend. The first test
 * takes its expected order from the backend's stored topics and checks, in turn: the first page, a
 * pull-up that loads the second page, a search through QueryModuleActivity by date range and
 * title, and a new list screen that starts from the cached result. The second test signs in as
 * another user through MainScreen.start. It checks that the add button starts AddTopicActivity on
 * the topic list but only shows a toast on the condition list.
 */
package com.fenritra.scenemanage.module.common

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.fenritra.scenemanage.AppTest
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.TestServer
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.module.common.list.ModuleListActivity
import com.fenritra.scenemanage.module.homepage.topic.AddTopicActivity
import com.fenritra.scenemanage.module.main.MainScreen
import com.garlerix.libutils.common.SPUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class ModuleListTest : AppTest() {

    /**
     * "module" chooses the list; moduleType is left empty and type is "all".
     */
    private fun listIntent(module: String) = Intent().putExtra("module", module).putExtra("moduleType", "").putExtra("type", "all")

    private fun titles(list: RecyclerView): List<String> {
        // Lays the list out 20000 px tall, far above Gallery's default 6000, so that both loaded
        // pages bind as children. Titles are read from title_tv_scene_i in child order.
        Gallery.layOut(list, 20000)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.title_tv_scene_i).text.toString() }
    }

    private fun pickDate(field: View, date: LocalDate) {
        field.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // DatePicker months count from 0, so monthValue - 1 is passed: January is updateDate(year,
        // 0, 1).
        Gallery.find(dialog.window!!.decorView, DatePicker::class.java)!!.updateDate(date.year, date.monthValue - 1, date.dayOfMonth)
        // The positive button confirms, and the screen then writes the date into the field.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun topicListPagesFiltersAndKeepsItsCache() {
        Gallery.setUp()
        // Expected order: only p1's topics, newest first. The id is appended to createTime, so two
        // topics created at the same time sort by id, descending.
        val topics = TestServer.backend.stored("topics").map { it.asJsonObject }.filter { it["projectId"].asString == "p1" }
            .sortedByDescending { it["createTime"].asString + it["id"].asString }
        val screen = Robolectric.buildActivity(ModuleListActivity::class.java, listIntent("topic")).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.data_rv_list_a)
        Gallery.settle { list.adapter!!.itemCount > 0 }
        // The first page holds 20 topics.
        assertEquals(topics.take(20).map { it["title"].asString }, titles(list))

        // Pulling up at the end of the list loads the next page
        list.scrollToPosition(19)
        // Lets the scroll take effect before the gesture starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val t = SystemClock.uptimeMillis()
        val refresh = screen.findViewById<View>(R.id.refresh_list_a)
        // A drag from y 400 to y 100, 300 px upward, with every event stamped at uptime t. At the
        // end of the list this is the pull-up that asks for the next page.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 400f, MotionEvent.ACTION_MOVE to 100f, MotionEvent.ACTION_UP to 100f)) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100f, y, 0))
        }
        // Once more than 20 items arrive, exactly the first 40 sorted topics are expected.
        Gallery.settle { list.adapter!!.itemCount > 20 }
        assertEquals(topics.take(40).map { it["title"].asString }, titles(list))

        // The search screen: an end date just after the default start (a year ago), then the start, and a title
        screen.findViewById<View>(R.id.center_iv).performClick()
        val search = Gallery.next(screen, QueryModuleActivity::class.java)
        // The end date is set before the start, one day after the default start.
        val end = LocalDate.now().minusYears(1).plusDays(1)
        pickDate(search.findViewById(R.id.create_date_end_query_module_a), end)
        // The field shows the date in ISO form, the same text LocalDate.toString gives.
        assertEquals(end.toString(), search.findViewById<TextView>(R.id.create_date_end_query_module_a).text.toString())
        pickDate(search.findViewById(R.id.create_date_start_query_module_a), LocalDate.of(2025, 1, 1))
        search.findViewById<EditText>(R.id.title_et_query_module_a).setText("防水")
        search.findViewById<View>(R.id.query_bt_query_module_a).performClick()
        // Fewer than 20 items means the filtered result has replaced the loaded pages.
        Gallery.settle { list.adapter!!.itemCount < 20 }
        // createTime.take(10) is the date part. Comparing it as a string range works because ISO
        // dates sort as text in date order, and both ends are inclusive.
        val found = topics.filter { it["title"].asString.contains("防水") && it["createTime"].asString.take(10) in "2025-01-01"..end.toString() }
        assertEquals(found.map { it["title"].asString }, titles(list))

        // A new list screen shows the last list at once, from the cache
        val again = Robolectric.buildActivity(ModuleListActivity::class.java, listIntent("topic")).setup().get()
        // No settle runs here, so the rows must come from the cache before any request answers.
        assertEquals(found.map { it["title"].asString }, titles(again.findViewById(R.id.data_rv_list_a)))
        // one Back leaves the list
        again.onBackPressedDispatcher.onBackPressed()
        // A single back press is enough to finish the screen.
        assertTrue(again.isFinishing)
    }

    @Test
    fun theAddButtonFollowsTheRightOnTheListsOwnModule() {
        // zhangsan (SG on p1) may add topics but not conditions
        MainScreen.start("u2", "zhangsan", "p1", "pu3", "SG")
        // Waits until the home screen has stored u2's rights on p1.
        Gallery.settle { SPUtils.get(MyApplication.getContext(), "authority_u2_p1", "") != "" }
        val topics = Robolectric.buildActivity(ModuleListActivity::class.java, listIntent("topic")).setup().get()
        topics.findViewById<View>(R.id.right_iv).performClick()
        assertEquals(AddTopicActivity::class.java.name, shadowOf(topics).nextStartedActivity.component!!.className)

        val conditions = Robolectric.buildActivity(ModuleListActivity::class.java, listIntent("condition")).setup().get()
        conditions.findViewById<View>(R.id.right_iv).performClick()
        // Without the right, no activity starts; the toast "没有添加权限..." is shown instead.
        assertNull(shadowOf(conditions).nextStartedActivity)
        assertEquals("没有添加权限...", ShadowToast.getTextOfLatestToast())
    }
}
