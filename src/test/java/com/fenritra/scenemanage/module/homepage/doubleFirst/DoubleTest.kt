/*
 * Robolectric tests for the double-first screens. Each test signs in to the TestServer, clicks one
 * icon on DoubleMenuActivity and builds the activity that click started. It then waits until the
 * list's RecyclerView holds the seeded number of rows. The helpers below read row or screen text,
 * open a details screen from a row, and drag the refresh view upward to check that no second page
 * arrives. All tests share the backend's seeded collections, so the one test that pads them to 20
 * entries resets the backend when it ends.
 */
package com.fenritra.scenemanage.module.homepage.doubleFirst

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenritra.scenemanage.AppTest
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.TestServer
import com.fenritra.scenemanage.module.homepage.assemble.Screens.settle
import com.fenritra.scenemanage.module.homepage.assemble.Screens.row
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DoubleTest : AppTest() {

    /** The list a click on entry [id] of the menu (as the modules page opens it) opens, loaded with [rows] rows. */
    private fun <T : Activity> open(id: Int, cls: Class<T>, rows: Int): T {
        // Sign-in comes first because the menu and every list load their data from the backend as
        // this user.
        TestServer.signIn()
        val menu = Robolectric.buildActivity(DoubleMenuActivity::class.java).setup().get()
        menu.findViewById<View>(id).performClick()
        // The click only records an intent on the menu's shadow. Building the list from that
        // intent gives it the extras the menu set, which is why the plan and summary icons both
        // open DoubleYearActivity yet load 2 and 1 rows.
        val list = Robolectric.buildActivity(cls, shadowOf(menu).nextStartedActivity).setup().get()
        settle { list.rows().adapter!!.itemCount == rows }
        // This assertion reports the actual count if the wait ended without reaching the expected
        // one.
        assertEquals(rows, list.rows().adapter!!.itemCount)
        return list
    }

    /**
     * Both list activities and DoubleYearActivity are read through this same view id.
     */
    private fun Activity.rows() = findViewById<RecyclerView>(R.id.data_rv_list_a)

    /** Copies of the first entry of [coll] until it holds 20, a whole page. */
    private fun fill(coll: String) {
        // The backend serves the array it returns, so entries added to it here appear in the next
        // list request.
        val entries = TestServer.backend.stored(coll)
        val first = entries[0].asJsonObject
        // The loop starts at the current size: 4 seeded entries get copies copy4 through copy19,
        // which makes 16 copies and a total of 20. The deep copy lets each copy take its own id
        // without changing the first entry.
        for (i in entries.size() until 20) entries.add(first.deepCopy().apply { addProperty("id", "copy$i") })
    }

    /** A pull at the end of the list adds nothing: the answer held the whole list. */
    private fun Activity.loadsNoMore() {
        // Row 19 is the last row of a full 20-entry page, so the drag below starts at the end of
        // the list.
        row(rows(), 19)
        val t = SystemClock.uptimeMillis()
        // The three events share one down time t and drag the pointer from y=400 to y=100, an
        // upward pull on the refresh view.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 400f, MotionEvent.ACTION_MOVE to 100f, MotionEvent.ACTION_UP to 100f)) {
            findViewById<View>(R.id.refresh_list_a).dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100f, y, 0))
        }
        // Two seconds of main-looper time let the refresh view's delayed callbacks run before the
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // This waits for any count other than 20. A further page would raise the count, and the
        // assertion below would then fail.
        TestServer.idleUntil(2000) { rows().adapter!!.itemCount != 20 }
        assertEquals(20, rows().adapter!!.itemCount)
    }

    /**
     * With the default at = -1 the view is looked up on the screen itself; with at >= 0 it is
     * looked up inside that list row.
     */
    private fun Activity.text(id: Int, at: Int = -1) = (if (at < 0) findViewById<TextView>(id) else row(rows(), at).findViewById<TextView>(id)).text.toString()

    /** The details screen a click on row [i] opens. */
    private fun <T : Activity> Activity.details(i: Int, cls: Class<T>): T {
        row(rows(), i).performClick()
        // The row click also only records an intent, which is built into the details activity
        // here.
        return Robolectric.buildActivity(cls, shadowOf(this).nextStartedActivity).setup().get()
    }

    @Test
    fun organisationStructureIsListedWithRolesAndOpened() {
        // The structure collection is seeded with 4 entries; row 0 carries the group leader role.
        val list = open(R.id.double_structure_iv, DoubleStructureListActivity::class.java, 4)
        assertEquals("领导小组组长", list.text(R.id.job_tv, 0))
        val person = list.details(1, DoubleStructureDetailsActivity::class.java)
        assertEquals(listOf("李四", "领导小组副组长", "远达监理公司", "备注：负责创优过程监督"),
                listOf(R.id.user_name_tv, R.id.job_tv, R.id.work_unit_tv, R.id.describe_tv).map { person.text(it) })
    }

    @Test
    fun aWorkGroupDeputyLeaderShowsTheRole() {
        val list = open(R.id.double_structure_iv, DoubleStructureListActivity::class.java, 4)
        assertEquals("工作小组副组长", list.text(R.id.job_tv, 3))
        assertEquals("工作小组副组长", list.details(3, DoubleStructureDetailsActivity::class.java).text(R.id.job_tv))
    }

    @Test
    fun aWholePageOfEntriesIsNotLoadedTwice() {
        // Every list checked below needs a full first page, so all three collections are padded
        // before any screen opens.
        listOf("doubleStructures", "doubleWorks", "doubleYearPlans").forEach { fill(it) }
        // The finally block resets the backend even when an assertion fails partway through.
        try {
            open(R.id.double_structure_iv, DoubleStructureListActivity::class.java, 20).loadsNoMore()
            open(R.id.double_work_iv, DoubleWorkListActivity::class.java, 20).loadsNoMore()
            open(R.id.double_year_plan_iv, DoubleYearActivity::class.java, 20).loadsNoMore()
        } finally {
            // the other tests of this class read the seeded entries
            TestServer.backend.reset()
        }
    }

    @Test
    fun workEntriesAreListedNewestFirstAndOpened() {
        val list = open(R.id.double_work_iv, DoubleWorkListActivity::class.java, 2)
        // Row 0 is the newer of the two seeded work entries, and row 1 is opened below as the
        // older one.
        assertEquals("样板工程观摩" to "创\"双优\"活动", list.text(R.id.title_tv, 0) to list.text(R.id.type_tv, 0))
        val work = list.details(1, DoubleWorkDetailsActivity::class.java)
        assertEquals(listOf("创双优启动会", "类型：创\"双优\"会议", "地点：项目部会议室"),
                listOf(R.id.title_tv, R.id.type_tv, R.id.position_tv).map { work.text(it) })
    }

    @Test
    fun annualPlansAndSummariesAreListedAndOpened() {
        val plans = open(R.id.double_year_plan_iv, DoubleYearActivity::class.java, 2)
        // Plans are listed latest year first.
        assertEquals("2025年" to "2024年", plans.text(R.id.time_tv, 0) to plans.text(R.id.time_tv, 1))
        // The summary icon opens the same activity class as the plan icon, but it lists a single
        // entry.
        val summaries = open(R.id.double_year_summary_iv, DoubleYearActivity::class.java, 1)
        val summary = summaries.details(0, DoubleYearDetailsActivity::class.java)
        assertEquals("地下室结构通过市级优质结构验收" to "备注：年底总结", summary.text(R.id.content_tv) to summary.text(R.id.description_tv))
    }
}
