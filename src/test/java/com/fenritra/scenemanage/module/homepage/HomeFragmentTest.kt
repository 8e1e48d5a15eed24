/*
 * Robolectric tests for the home tab of the main screen, run against the in-process TestServer
 * backend. They cover the stored profile, per-user authority, feed paging, the module grid, the
 * notice and reminder banners, the add menu, QR scan routing, project switching and the IM
 * signature. Each test opens the screen through MainScreen.start, with the default user or a given
 * one. It then reads views through the view, header and texts helpers and checks what was launched
 * through Robolectric's activity shadow. Any test that adds backend records does so while holding
 * the TestServer.backend lock, and it removes them in finally so later tests see the seeded data.
 */
package com.fenritra.scenemanage.module.homepage

import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenritra.scenemanage.AppTest
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.TestServer
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.model.Component
import com.fenritra.scenemanage.module.common.authority.AuthorityPresenter
import com.fenritra.scenemanage.module.common.list.ModuleListActivity
import com.fenritra.scenemanage.module.homepage.assemble.ComponentInfoActivity
import com.fenritra.scenemanage.module.homepage.assemble.TransportListActivity
import com.fenritra.scenemanage.module.homepage.check.AddSceneCheckActivity
import com.fenritra.scenemanage.module.homepage.topic.AddTopicActivity
import com.fenritra.scenemanage.module.login.SelectProjectActivity
import com.fenritra.scenemanage.module.main.MainActivity
import com.fenritra.scenemanage.module.main.MainScreen
import com.fenritra.scenemanage.view.MyGridView
import com.garlerix.libutils.common.SPUtils
import com.google.gson.JsonObject
import com.yzq.zxinglibrary.android.CaptureActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest : AppTest() {

    /**
     * Looks the id up in the home fragment's own view, such as the reminder bar, and not in feed
     * rows; requireView throws if the fragment has no view yet.
     */
    private fun view(main: MainActivity, id: Int): View = MainScreen.home(main).requireView().findViewById(id)

    /**
     * Adapter position 0 of the feed is the header row, which holds the module grid and the notice
     * banner; the !! fails if that row is not laid out, for example after scrolling away from it.
     */
    private fun header(main: MainActivity): View = MainScreen.feed(main).findViewHolderForAdapterPosition(0)!!.itemView

    /** The text of [textId] in every row of [list] from [from] on, scrolling each into view. */
    private fun texts(list: RecyclerView, textId: Int, from: Int = 0): List<String> = (from until list.adapter!!.itemCount).map {
        // Each row is scrolled to and the main looper idled so that the RecyclerView lays out and
        // binds it; without that, findViewHolderForAdapterPosition returns null for off-screen
        // rows and the !! throws.
        list.scrollToPosition(it)
        shadowOf(Looper.getMainLooper()).idle()
        list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(textId).text.toString()
    }

    @Test
    fun profileOfTheSignedInUserIsStored() {
        // Starting with the defaults (user u1, pu1, JS) is enough for the sign-in to write the
        // profile into SPUtils; each read falls back to "" when the key is missing.
        MainScreen.start()
        val context = MyApplication.getContext()
        assertEquals("王建国", SPUtils[context, "name", ""])
        assertEquals("13800000001", SPUtils[context, "phone", ""])
        assertEquals("admin@example.com", SPUtils[context, "email", ""])
        assertEquals("pu1", SPUtils[context, "projectUserId", ""])
        assertEquals("JS", SPUtils[context, "userTag", ""])
    }

    @Test
    fun authorityIsCachedPerUserAndProject() {
        // A user with tag SG in project p1: for type code 120202 it may process and comment but
        // not add or delete.
        val first = MainScreen.start(userId = "u2", account = "zhangsan", projectUserId = "pu3", userTag = "SG")
        val sg = AuthorityPresenter().getTypeAuthorityCache("120202")!!
        assertTrue(sg.process && sg.comment && !sg.add && !sg.delete)
        // closed, so no late answer of its own is cached under the next user's keys
        first.pause().stop().destroy()
        // Another user and another project (p2, tag JL) give different rights for the same type
        // code, so the cached entry cannot be the one stored for SG.
        MainScreen.start(userId = "u3", account = "lisi", projectId = "p2", projectUserId = "pu4", userTag = "JL")
        val jl = AuthorityPresenter().getTypeAuthorityCache("120202")!!
        assertTrue(jl.add && jl.close && !jl.process)
        assertFalse(AuthorityPresenter().getTypeAuthorityCache("1201")!!.add)
        // Signing back in as u2 without opening a screen makes the cache return SG's entry again,
        // which shows that entries are kept per user and project and not overwritten.
        TestServer.signIn(userId = "u2", account = "zhangsan", projectUserId = "pu3", userTag = "SG")
        assertTrue(AuthorityPresenter().getTypeAuthorityCache("120202")!!.process)
    }

    @Test
    fun feedLoadsOlderPagesAfterTheLastEntry() {
        // Twenty-two extra discussion entries, fp1 to fp22, each dated on day i of the month; for
        // i = 5 the title is "讨论05" and createTime is "2025-04-05 08:00:00".
        val added = (1..22).map { i ->
            JsonObject().apply {
                addProperty("id", "fp$i"); addProperty("module", "问题讨论"); addProperty("type", "")
                addProperty("title", "讨论%02d".format(i)); addProperty("projectId", "p1"); addProperty("userId", "u1")
                addProperty("username", "王建国"); addProperty("createTime", "2025-04-%02d 08:00:00".format(i)); addProperty("state", "0")
            }
        }
        val feed = TestServer.backend.stored("feed")
        // The backend collection is changed while holding the backend's own lock, the same lock
        // the code in finally takes.
        synchronized(TestServer.backend) { added.forEach { feed.add(it) } }
        try {
            val main = MainScreen.start().get()
            val list = MainScreen.feed(main)
            // The first page is 21 rows: the header plus 20 entries, out of the 25 stored (3
            // seeded and 22 added).
            assertEquals(21, list.adapter!!.itemCount)
            // pulled up at the end of the list
            list.scrollBy(0, 100000)
            val refresh = view(main, R.id.refresh_list_a)
            // Down at y=300, a move to y=100, then up: a 200 px upward drag on the refresh layout,
            // read as a pull-up to load the next page.
            for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 300f, MotionEvent.ACTION_MOVE to 100f, MotionEvent.ACTION_UP to 100f)) {
                refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100f, y, 0))
            }
            // 26 rows means the header plus all 25 entries, so the second page brought the
            // remaining 5.
            MainScreen.settle { list.adapter!!.itemCount == 26 }
            val titles = texts(list, R.id.title_tv_scene_i, 1)
            assertEquals(listOf("施工日志 2025-05-08", "3号楼临边防护缺失", "地下室防水做法讨论"), titles.take(3))
            // The added entries come after the three seeded ones, ordered by createTime with the
            // latest first, so they run from 讨论22 down to 讨论01.
            assertEquals((22 downTo 1).map { "讨论%02d".format(it) }, titles.drop(3))
        } finally {
            // The same JsonObject instances are removed, so the seeded feed is restored even if an
            // assertion failed.
            synchronized(TestServer.backend) { added.forEach { feed.remove(it) } }
        }
    }

    @Test
    fun moduleGridOpensItsModulesAndTheAllModulesPage() {
        val main = MainScreen.start().get()
        val grid = header(main).findViewById<MyGridView>(R.id.module_gv_scene_f)
        // Every grid item is a map, and its "ItemText" is the label shown.
        val names = (0 until grid.adapter.count).map { (grid.adapter.getItem(it) as Map<*, *>)["ItemText"] }
        assertEquals(listOf("图文现场", "现场工况", "现场检查", "施工日志", "监理日志", "建设方日报", "问题讨论", "整改单", "变更管理", "全部模块"), names)
        // Position 0 opens the module list with module "progress" and moduleType "JD".
        grid.performItemClick(null, 0, 0)
        val progress = shadowOf(main).nextStartedActivity
        assertEquals(ModuleListActivity::class.java.name, progress.component!!.className)
        assertEquals("progress", progress.getStringExtra("module"))
        assertEquals("JD", progress.getStringExtra("moduleType"))
        // The last of the 10 items, position 9, opens the all-modules page instead of a module
        // list.
        grid.performItemClick(null, 9, 9)
        assertEquals(SceneModuleActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun noticeBannerOpensItsModuleAndAClosedReminderStaysClosed() {
        var main = MainScreen.start().get()
        val banner = header(main).findViewById<ViewGroup>(R.id.notice_content_tv_scene_f)
        assertEquals(View.VISIBLE, header(main).findViewById<View>(R.id.notice_rl_scene_f).visibility)
        // The first child of the banner is a notice whose click opens its module, here "topic".
        banner.getChildAt(0).performClick()
        assertEquals("topic", shadowOf(main).nextStartedActivity.getStringExtra("module"))
        header(main).findViewById<View>(R.id.notice_close_iv_scene_f).performClick()
        assertEquals(View.GONE, header(main).findViewById<View>(R.id.notice_rl_scene_f).visibility)

        // The reminder bar sits in the fragment's view, not in the header row, so it is reached
        // through view.
        assertEquals("本周五进行消防专项检查", (view(main, R.id.remind_tv_scene_f) as TextView).text.toString())
        assertEquals(View.VISIBLE, view(main, R.id.remind_rl_scene_f).visibility)
        view(main, R.id.remind_close_iv_scene_f).performClick()
        assertEquals(View.GONE, view(main, R.id.remind_rl_scene_f).visibility)
        // A fresh main screen still hides the reminder, so the closed state outlives the activity
        // that closed it.
        main = MainScreen.start().get()
        assertEquals(View.GONE, view(main, R.id.remind_rl_scene_f).visibility)
    }

    @Test
    fun addMenuOffersWhatTheRoleMayAdd() {
        // Signed in with tag SG, whose add rights decide which entries the add menu lists.
        val main = MainScreen.start(userId = "u2", account = "zhangsan", projectUserId = "pu3", userTag = "SG").get()
        view(main, R.id.add_iv_scene_f).performClick()
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertTrue(popup.isShowing)
        val list = popup.contentView.findViewById<RecyclerView>(R.id.list_rv_right_add_l)
        // The looper clock is moved 100 ms on before the popup's rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(listOf("问题讨论", "图文现场", "施工日志", "设备材料"), texts(list, R.id.text_add_type_i))
        list.scrollToPosition(0)
        shadowOf(Looper.getMainLooper()).idle()
        // The first entry opens AddTopicActivity with type "addType" and dismisses the popup.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val add = shadowOf(main).nextStartedActivity
        assertEquals(AddTopicActivity::class.java.name, add.component!!.className)
        assertEquals("addType", add.getStringExtra("type"))
        assertFalse(popup.isShowing)
    }

    /** Taps the scan icon, lets the stand-in camera read [content] and hands its result back. */
    private fun scan(main: MainActivity, content: String): Intent? {
        view(main, R.id.capture_iv_scene_f).performClick()
        // The start request is taken from the for-result queue so that a result can be fed back to
        // it.
        val request = shadowOf(main).nextStartedActivityForResult
        // The same start is also drained from the plain started-activity queue, so the read at the
        // end of this method returns only what the scan result led to.
        shadowOf(main).nextStartedActivity
        assertEquals(CaptureActivity::class.java.name, request.intent.component!!.className)
        // The capture screen is built with the scanned text in "codedContent", and the result it
        // sets is then handed back to the main screen.
        val camera = Robolectric.buildActivity(CaptureActivity::class.java, Intent(request.intent).putExtra("codedContent", content)).setup().get()
        shadowOf(main).receiveResult(request.intent, shadowOf(camera).resultCode, shadowOf(camera).resultIntent)
        // Null when the result started nothing, as happens for codes that are refused.
        return shadowOf(main).nextStartedActivity
    }

    @Test
    fun scanResultOpensCheckComponentOrTransportOfTheCurrentProject() {
        val main = MainScreen.start().get()
        // A code with projectId p1 and a point opens a scene check, with pointId passed as
        // "locationId" and pointName passed as "location".
        val check = scan(main, """{"projectId":"p1","pointId":"pt7","pointName":"3号楼东侧"}""")!!
        assertEquals(AddSceneCheckActivity::class.java.name, check.component!!.className)
        assertEquals("pt7", check.getStringExtra("locationId"))
        assertEquals("3号楼东侧", check.getStringExtra("location"))
        val component = scan(main, """{"type":"ELEMENT","projectId":"p1","id":"c9"}""")!!
        assertEquals(ComponentInfoActivity::class.java.name, component.component!!.className)
        assertEquals("p1", (component.getSerializableExtra("component") as Component).projectId)
        assertEquals(TransportListActivity::class.java.name, scan(main, """{"type":"TRANSPORT","projectId":"p1"}""")!!.component!!.className)
        // The same kind of code for project p2, while p1 is current, opens nothing and only shows
        // a toast.
        assertEquals(null, scan(main, """{"type":"ELEMENT","projectId":"p2"}"""))
        assertEquals("请选择当前项目二维码...", ShadowToast.getTextOfLatestToast())
        // Text that is not JSON is also refused, with a different toast.
        assertEquals(null, scan(main, "https://example.com"))
        assertEquals("无法识别该二维码...", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun switchingProjectReloadsHomeForTheChosenProject() {
        val first = MainScreen.start().get()
        view(first, R.id.project_tv_scene_f).performClick()
        val intent = shadowOf(first).nextStartedActivity
        // The project chooser is opened with type "all".
        assertEquals("all", intent.getStringExtra("type"))
        val projects = Robolectric.buildActivity(SelectProjectActivity::class.java, intent).setup().get()
        val rows = projects.findViewById<RecyclerView>(R.id.data_rv_list_a)
        // The chooser loads its two projects asynchronously, so the test waits for them before
        // clicking the second one.
        MainScreen.settle { rows.adapter!!.itemCount == 2 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        rows.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertTrue(first.isFinishing)
        // The chooser finishes the old main screen and starts a new one; that intent is built here
        // as the reloaded home.
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(projects).nextStartedActivity).setup().get()
        // Two rows are the header plus the single feed entry of the chosen project.
        MainScreen.settle { MainScreen.feed(main).adapter!!.itemCount == 2 }
        assertEquals("城东学校", (view(main, R.id.project_tv_scene_f) as TextView).text.toString())
        assertEquals(listOf("基础分部验收"), texts(MainScreen.feed(main), R.id.title_tv_scene_i, 1))
    }

    @Test
    fun userSignatureForIMIsFetchedAndKeptThenHandedToTheIMLogin() {
        val main = MainScreen.start().get()
        // The signature arrives asynchronously and is kept in SPUtils under "usersig".
        MainScreen.settle { (SPUtils[MyApplication.getContext(), "usersig", ""] as String).isNotEmpty() }
        val stored = TestServer.backend.stored("users").map { it.asJsonObject }.first { it["userId"].asString == "u1" }
        assertEquals(stored["userSig"].asString, SPUtils[MyApplication.getContext(), "usersig", ""])
        var login: Pair<String, String>? = null
        // The presenter gets a view that forwards everything to the home fragment except loginIM,
        // which records its arguments instead of logging in.
        HomePresenter().apply { attachView(object : HomeContract.IHomeView by MainScreen.home(main) {
            override fun loginIM(userName: String, userSig: String) { login = userName to userSig }
        }) }.initIM()
        // initIM hands the IM login the account "admin" of u1 together with the signature stored
        // for u1.
        assertEquals("admin" to stored["userSig"].asString, login)
    }
}
