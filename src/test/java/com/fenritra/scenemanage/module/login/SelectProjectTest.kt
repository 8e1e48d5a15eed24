/*
 * Tests the project list that follows login: paging by pull-up, filtering by name, choosing a
 * project and opening a project's info. openProjects logs in, builds SelectProjectActivity from
 * the intent the login started and waits in waitRows for the expected row count. Each test then
 * acts on rows by adapter position.
 */
package com.fenritra.scenemanage.module.login

import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenritra.scenemanage.AppTest
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.TestServer
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.module.main.MainActivity
import com.fenritra.scenemanage.utils.constants.DownloadConstants
import com.garlerix.libutils.common.SPUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SelectProjectTest : AppTest() {
    @Before
    fun ready() = deviceReady()

    /** Logs in and opens the project list the login leads to, with its first page loaded. */
    private fun openProjects(username: String, password: String, rows: Int): Pair<SelectProjectActivity, RecyclerView> {
        val (_, next) = logIn(username, password)
        // Building the screen from the login's intent gives it whatever extras the login set.
        val screen = Robolectric.buildActivity(SelectProjectActivity::class.java, next).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.data_rv_list_a)
        waitRows(list, rows)
        return screen to list
    }

    private fun waitRows(list: RecyclerView, rows: Int) {
        // Moves the main looper 1100 ms ahead before waiting on the server, so delayed tasks due
        // within that time run. After the count matches, 100 ms more pass before rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        TestServer.idleUntil { list.adapter!!.itemCount == rows }
        assertEquals(rows, list.adapter!!.itemCount)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    private fun rowName(list: RecyclerView, i: Int) =
        list.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<TextView>(R.id.project_name_tv_i).text.toString()

    @Test
    fun listsProjectsByPageAndFiltersByName() {
        // wangwu has 11 projects: the first page holds 10; scrolled to its end, a pull up loads the 11th
        val (screen, list) = openProjects("wangwu", "333333", 10)
        assertEquals("东区1号楼", rowName(list, 0))
        // Scrolls far past the end so the list rests at its bottom before the pull-up.
        list.scrollBy(0, 100000)
        val refresh = screen.findViewById<View>(R.id.refresh_list_a)
        // A 300 px drag upward (y from 400 to 100) at x 100 on the refresh layout is the pull-up
        // that asks for the next page.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 400f, MotionEvent.ACTION_MOVE to 100f, MotionEvent.ACTION_UP to 100f)) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100f, y, 0))
        }
        // The 10 rows of the first page plus the 11th.
        waitRows(list, 11)

        screen.findViewById<EditText>(R.id.search_et).setText("东区")
        screen.findViewById<View>(R.id.search_iv).performClick()
        // Only the main looper is idled here, for 100 ms, before the count is checked. Six of the
        // 11 names contain the search text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(6, list.adapter!!.itemCount)
        assertEquals("东区3号楼", rowName(list, 1))
    }

    @Test
    fun choosingProjectStoresItAndOpensMain() {
        val (screen, list) = openProjects("admin", "123456", 2)
        // Row 1 is the second of admin's two projects.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val context = MyApplication.getContext()
        assertEquals("p2", SPUtils[context, "projectId", ""])
        assertEquals("城东学校新建工程", SPUtils[context, "project", ""])
        assertEquals("城东学校", SPUtils[context, "projectSimpleName", ""])
        assertEquals("c1", SPUtils[context, "clientGroupUid", ""])
        assertEquals("u1", SPUtils[context, "createProjectUserId", ""])
        // The server URL is stored together with the project.
        assertEquals(DownloadConstants.API_SERVER_URL, SPUtils[context, "serverUrl", ""])
        val main = shadowOf(screen).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals("selectProject", main.getStringExtra("type"))
        // Choosing a project also finishes the list screen.
        assertTrue(screen.isFinishing)
    }

    @Test
    fun projectInfoShowsTheProject() {
        val (screen, list) = openProjects("admin", "123456", 2)
        // The info control inside row 0 opens the info screen instead of choosing the project.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.project_info_tv_i).performClick()
        val intent: Intent = shadowOf(screen).nextStartedActivity
        val info = Robolectric.buildActivity(ProjectInfoActivity::class.java, intent).setup().get()
        val text = info.findViewById<TextView>(R.id.project_info_tv_info_a).text.toString()
        assertTrue(text, text.contains("项目名称：滨江花园一期住宅工程"))
        val area = info.findViewById<TextView>(R.id.project_area_tv_info_a).text.toString()
        assertTrue(area, area.contains("建筑面积(平方米)：156000") && area.contains("创建人：王建国"))
    }
}
