/*
 * Tests the 现场工况 condition module end to end under Robolectric, against the TestServer backend,
 * and check both what the screens show and what the backend stored. A test signs in and opens the
 * module through openFromHome, waits for rows with settle, and reaches a condition's details
 * through open. open waits first for the history and then for the presenter's next-step answer,
 * because the operate menu is built from that answer. Every screen started through build, next or
 * closeAfter goes into one shared list, and close tears down all of them after each test.
 */
package com.fenritra.scenemanage.module.homepage.condition

import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.GridView
import android.widget.ListView
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.fenritra.scenemanage.AppTest
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.TestServer
import com.fenritra.scenemanage.module.comment.CommentListActivity
import com.fenritra.scenemanage.module.common.Gallery
import com.fenritra.scenemanage.module.common.QueryModuleActivity
import com.fenritra.scenemanage.module.common.list.ModuleListActivity
import com.fenritra.scenemanage.module.common.position.SelectFloorActivity
import com.fenritra.scenemanage.module.common.position.SelectPointActivity
import com.fenritra.scenemanage.module.common.user.SelectUserActivity
import com.fenritra.scenemanage.module.main.MainScreen
import com.fenritra.scenemanage.module.mine.MyDraftActivity
import com.fenritra.scenemanage.oss.OssClientConstant
import com.fenritra.scenemanage.view.AddImageView
import com.zhihu.matisse.MatisseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Native graphics mode lets these tests measure, lay out and draw real views, which row and
 * operateMenu rely on when they read rows.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ConditionTest : AppTest() {

    /**
     * closeAll destroys the recorded screens newest first and then empties the list, so no screen
     * from this test reacts to a later test's events. runCatching swallows any failure during
     * teardown.
     */
    @After
    fun close() = closeAll()

    /**
     * The same id, data_rv_list_a, is also looked up on the drafts and comment list screens below.
     */
    private fun list(screen: ModuleListActivity) = screen.findViewById<RecyclerView>(R.id.data_rv_list_a)

    /** The condition list of the home grid, loaded. */
    private fun conditions(userId: String = "u1", account: String = "admin", projectUserId: String = "pu1", userTag: String = "JS",
                           projectId: String = "p1"): ModuleListActivity {
        // openFromHome taps 现场工况 on the home grid, or on the all-modules page if the grid lacks
        // it. The defaults sign in as u1/admin in project p1.
        val screen = openFromHome("现场工况", ModuleListActivity::class.java, userId, account, projectId, projectUserId, userTag)
        // settle first runs the main looper 1.1 s ahead, so a refresh posted 1 s later happens,
        // and then polls. The list is only handed back once it has at least one row.
        settle { list(screen).adapter!!.itemCount > 0 }
        return screen
    }

    /** Opens the row titled [title] of the list. */
    private fun open(screen: ModuleListActivity, title: String): ConditionDetailsActivity {
        // texts lays out every row to read its title, so the index is the adapter position of the
        // first row with that title. The title must be in the list.
        list(screen).row(list(screen).texts(R.id.title_tv_scene_i).indexOf(title)).performClick()
        // next asserts that the last activity started from the list is a ConditionDetailsActivity,
        // then builds it from that intent.
        val details = next(screen, ConditionDetailsActivity::class.java)
        // The history adapter can still be null before the details load, so a missing adapter
        // counts as 0 rows.
        settle { (details.findViewById<ListView>(R.id.process_lv_condition_details_a).adapter?.count ?: 0) > 0 }
        // Without this wait, a later operateMenu could read a menu built before the next-step
        // answer arrived.
        nextStepKnown(details)
        return details
    }

    /** Waits for the answer on the condition's next step, which decides its operate menu. */
    private fun nextStepKnown(details: ConditionDetailsActivity) = settle {
        (ConditionDetailsActivity::class.java.getDeclaredField("mPresenter").apply { isAccessible = true }.get(details) as ConditionDetailsPresenter).statuses != null
    }

    /**
     * Covers the project filter, the query screen's filters, and the cache that shows rows before
     * a request answers.
     */
    @Test
    fun listsFiltersAndCachesTheProjectsConditions() {
        // Signed in as u1 in p1.
        val screen = conditions()
        val titles = list(screen).texts(R.id.title_tv_scene_i)
        // containsAll rather than equality, because the list also holds rows such as photo
        // reports.
        assertTrue(titles.containsAll(listOf("3号楼临边防护缺失", "地下室外墙渗水", "材料堆放杂乱")))
        // This title belongs to project p2 and must not appear in p1's list.
        assertFalse("another project's", titles.contains("教学楼砌体灰缝不饱满"))
        // A photo report has no title view, so its title is null in texts; it is found by its
        // progress text instead.
        assertTrue("photo reports are listed too", list(screen).texts(R.id.expandable_tv_scene_progress_i).contains("2号楼主体结构封顶，屋面构架施工中"))

        // Search: only my own ones, of type safety
        screen.findViewById<View>(R.id.center_iv).performClick()
        // The center icon of the list opens the query screen.
        val query = next(screen, QueryModuleActivity::class.java)
        // Restricts the query to the signed-in user's own conditions.
        query.findViewById<View>(R.id.my_type_rb_query_module_a).performClick()
        // This opens the type dialog; the item clicked at position 2 is checked below as type AQ.
        query.findViewById<View>(R.id.module_type_select_tv_query_module_a).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 2, 2)
        // After the query is sent, the wait ends only once the titles differ from the unfiltered
        // list. A filter that matched every row would never end it.
        query.findViewById<View>(R.id.query_bt_query_module_a).performClick()
        settle { list(screen).texts(R.id.title_tv_scene_i) != titles }
        // The expected rows come straight from the backend store, using the same filter the query
        // asked for: project p1, user u1, type AQ.
        val mine = TestServer.backend.stored("conditions").map { it.asJsonObject }
            .filter { it["projectId"].asString == "p1" && it["userId"].asString == "u1" && it["type"].asString == "AQ" }
        // Both sides are sorted, so only the set of titles is compared. The !! holds because every
        // filtered row is a titled condition.
        assertEquals(mine.map { it["title"].asString }.sorted(), list(screen).texts(R.id.title_tv_scene_i).map { it!! }.sorted())
        // Each remaining row must show u1's name.
        assertTrue(list(screen).texts(R.id.username_tv_scene_i).all { it == "王建国" })

        // Opened again, the list shows the cached conditions before its request answers
        val again = build(ModuleListActivity::class.java, Intent().putExtra("module", "condition")
            .putExtra("moduleType", "").putExtra("type", "all"))
        // No settle here: the new list screen is checked right after setup. The count can only
        // match because it comes from what the first list cached.
        assertEquals(titles.size, list(again).adapter!!.itemCount)
    }

    /**
     * Signed in as u4 in p3, which has more rows than one page holds.
     */
    @Test
    fun pagesTwentyAtATime() {
        val screen = conditions("u4", "wangwu", "pu5", "JS", "p3")
        // The first page holds exactly 20 rows.
        assertEquals(20, list(screen).adapter!!.itemCount)
        // Pulled up at the end of the list
        list(screen).row(0)
        // row(0) above lays the list out first. The touch events then drag upward from y 900 to y
        // 300, a 600 px pull at the end of the list.
        val pull = screen.findViewById<View>(R.id.refresh_list_a)
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 900f, MotionEvent.ACTION_MOVE to 300f, MotionEvent.ACTION_UP to 300f)) {
            pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 500f, y, 0))
        }
        // 21 means the second page added exactly one row after the first 20.
        settle { list(screen).adapter!!.itemCount == 21 }
        // The one row from page two is appended at the end.
        assertEquals("东区1号楼巡查问题01", list(screen).texts(R.id.title_tv_scene_i).last())
    }

    @Test
    fun opensAConditionFromTheFeedWithItsHistoryAndCommentsAndMarksItRead() {
        // MainScreen.start with its default sign-in. closeAfter registers the controller so
        // closeAll destroys it.
        val main = MainScreen.start().also(::closeAfter).get()
        val feed = MainScreen.feed(main)
        // The feed row is found by title, and the click opens condition f2.
        feed.row(feed.texts(R.id.title_tv_scene_i).indexOf("3号楼临边防护缺失")).performClick()
        val details = next(main, ConditionDetailsActivity::class.java)
        settle { (details.findViewById<ListView>(R.id.process_lv_condition_details_a).adapter?.count ?: 0) > 0 }
        // The labels combine a fixed prefix with the condition's values.
        assertEquals("类型：安全", text(details, R.id.type_tv_details_user_l))
        assertEquals("严重性：较严重", text(details, R.id.other_tv_details_user_l))
        assertEquals("提醒：王建国", text(details, R.id.about_person_tv_condition_details_a))
        assertEquals("位置：3号楼-12层", text(details, R.id.scene_location_tv_condition_details_a))
        val history = details.findViewById<ListView>(R.id.process_lv_condition_details_a)
        // The oldest step, 新工况, is the first row of the history.
        assertEquals("新工况", (history.adapter.getView(0, null, history).findViewById<TextView>(R.id.state_tv_condition_process_i)).text)
        // Comments arrive apart from the history. The wait ends once the count leaves 0, so this
        // assumes f2 has at least one comment.
        settle { text(details, R.id.comment_tv_condition_details_a) != "查看评论(0条)" }
        // The expected count is every conditionProcesses record with type PL that targets f2.
        val comments = TestServer.backend.stored("conditionProcesses").map { it.asJsonObject }.filter { it["targetUid"].asString == "f2" && it["type"].asString == "PL" }
        assertEquals("查看评论(${comments.size}条)", text(details, R.id.comment_tv_condition_details_a))
        details.findViewById<View>(R.id.comment_tv_condition_details_a).performClick()
        val all = next(details, CommentListActivity::class.java)
        // The comment list must show one row per stored comment.
        assertEquals(comments.size, all.findViewById<RecyclerView>(R.id.data_rv_list_a).adapter!!.itemCount)

        // Not the reporter: it may be processed and commented on, not deleted; and it is now read
        nextStepKnown(details)
        // u1 did not report f2, so the menu offers 处理 and 评论 but no 删除. operateMenu taps the
        // anchor and reads the rows of the newest popup.
        assertEquals(setOf("处理", "评论"), operateMenu(details, R.id.right_iv).keys)
        // Opening the details must store a read record for f2 by u1 with target code XCGK.
        val read = { TestServer.backend.stored("reads").map { it.asJsonObject }
            .any { it["targetUid"].asString == "f2" && it["userId"].asString == "u1" && it["targetCode"].asString == "XCGK" } }
        // The wait returns once the record exists. The assertion still fails the test if the wait
        // ended without it.
        settle(read)
        assertTrue(read())
    }

    @Test
    fun reportsAConditionWithAPhotoALocationAndRemindedUsers() {
        // Sets up the gallery with one 64 by 48 photo, edge.jpg, for the picker to show.
        Gallery.setUp()
        Gallery.photo("edge.jpg", 64, 48)
        val screen = conditions()
        // The list's right icon opens the report screen.
        screen.findViewById<View>(R.id.right_iv).performClick()
        val add = next(screen, AddConditionActivity::class.java)
        // 需要处理 shows on, as the report is saved (新工况)
        assertTrue(add.findViewById<Switch>(R.id.is_process_sc_add_condition_a).isChecked)
        // These two radio buttons account for type AQ and severity 3 in the stored record checked
        // below.
        add.findViewById<View>(R.id.safety_rb_add_condition_a).performClick()
        add.findViewById<View>(R.id.severity_rb_add_condition_a).performClick()
        add.findViewById<EditText>(R.id.title_et_add_condition_a).setText("塔吊标准节螺栓松动")
        add.findViewById<EditText>(R.id.content_et_add_condition_a).setText("2号塔吊第5节螺栓松动")

        // Remind 张三 (group 第一施工公司)
        add.findViewById<View>(R.id.about_tv_add_condition_a).performClick()
        // The remind field opens the user picker.
        val users = next(add, SelectUserActivity::class.java)
        val groups = users.findViewById<ExpandableListView>(R.id.select_user_ev_select_user_a)
        // The expandable adapter is only set once the groups have loaded.
        settle { groups.expandableListAdapter != null }
        // Two groups, listed in this order.
        assertEquals(listOf("示范建设集团", "第一施工公司"), (0 until groups.expandableListAdapter.groupCount).map {
            groups.expandableListAdapter.getGroupView(it, false, null, groups).findViewById<TextView>(R.id.name_tv_select_user_i).text.toString() })
        // Ticks child 0 of group 1, the user stored below as u2 (张三).
        groups.expandableListAdapter.getChildView(1, 0, false, null, groups).findViewById<CheckBox>(R.id.name_cb_select_user_i).performClick()
        users.findViewById<View>(R.id.sure_tv_select_user_a).performClick()
        // The remind field then lists the picked name after 提醒@：.
        assertEquals("提醒@：@张三", text(add, R.id.about_tv_add_condition_a))

        // A location on building 3号楼
        add.findViewById<View>(R.id.select_location_tv_add_condition_a).performClick()
        // The location field opens the floor picker.
        val floor = next(add, SelectFloorActivity::class.java)
        val builds = floor.findViewById<RecyclerView>(R.id.select_build_rv_select_floor_a)
        val floors = floor.findViewById<RecyclerView>(R.id.select_floor_rv_select_floor_a)
        // Two buildings load first. Row 1, the second building, is the one chosen.
        settle { builds.adapter!!.itemCount == 2 }
        builds.row(1).performClick()
        // Picking that building loads its single floor.
        settle { floors.adapter!!.itemCount == 1 }
        floors.row(0).performClick()
        // Confirming the floor opens the point picker.
        floor.findViewById<View>(R.id.sure_bt_select_floor_a).performClick()
        val point = next(floor, SelectPointActivity::class.java)
        // Calls the point screen's getPointInfo directly with a point on 5层, in place of a tap on
        // its page.
        point.getPointInfo("1", "", "", "e7", "L5", "5层", "")
        // The report screen's location text becomes 3号楼-5层 once that result is back.
        settle { text(add, R.id.select_location_tv_add_condition_a) == "位置：3号楼-5层" }

        // A photo from the picker
        val photos = add.findViewById<AddImageView>(R.id.add_image_view_add_condition_a)
        // Tapping item 0 of the image view starts the photo picker for a result.
        photos.performItemClick(null, 0, 0)
        val pick = shadowOf(add).nextStartedActivityForResult
        // Builds the picker from the very intent the report screen started.
        val picker = build(MatisseActivity::class.java, pick.intent)
        val pickerGrid = picker.findViewById<View>(android.R.id.content).findAll(GridView::class.java).single()
        // The picker's only grid shows the gallery's photo; position 0 selects it.
        pickerGrid.performItemClick(pickerGrid.adapter.getView(0, null, pickerGrid), 0, 0)
        // The picker's only button confirms the choice and sets its result.
        picker.findViewById<View>(android.R.id.content).findAll(Button::class.java).single().performClick()
        // Hands the picker's result code and intent back to the report screen, as the system
        // would.
        shadowOf(add).receiveResult(pick.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        // The photo counts once the image view's list holds it.
        settle { photos.getPhotoList().size == 1 }

        add.findViewById<View>(R.id.send_bt_add_condition_a).performClick()
        // A limit of 20000 in place of the default, as finishing this send includes the photo
        // upload.
        TestServer.idleUntil(20000) { add.isFinishing }
        // The newest stored condition is the one just sent.
        val c = TestServer.backend.stored("conditions").map { it.asJsonObject }.last()
        // aboutPerson u2 comes from the reminded user. haveLocation is 1 because a point was
        // picked. actStep is 新工况 because 需要处理 was left on.
        assertEquals(listOf("塔吊标准节螺栓松动", "AQ", "3", "u2", "张三", "1", "新工况"), listOf("title", "type", "severity", "aboutPerson",
            "aboutPersonName", "haveLocation", "actStep").map { c[it].asString })
        assertEquals("5层", c["sceneLocation"].asJsonObject["floorName"].asString)
        val file = c["appendix"].asJsonArray.single().asJsonObject
        // The stored fileSize must equal the bytes actually held in the OSS bucket under filePath,
        // so the upload has to be complete.
        assertEquals(file["fileSize"].asString.toInt(), TestServer.backend.oss.get(OssClientConstant.buketName, file["filePath"].asString).data().size)
        // The reminded user u2 gets a message whose source id is the new condition's id.
        assertTrue("张三 is told", TestServer.backend.stored("userMessages").map { it.asJsonObject }
            .any { it["userId"].asString == "u2" && it["messageSourceId"].asString == c["id"].asString })

        // The list reloads with it on top
        settle { list(screen).texts(R.id.title_tv_scene_i).first() == "塔吊标准节螺栓松动" }
        // The assertion fails the test if the wait ended without the new title on top.
        assertEquals("塔吊标准节螺栓松动", list(screen).texts(R.id.title_tv_scene_i).first())
    }

    @Test
    fun anUnsentReportIsKeptAsADraftAndSentFromMyDrafts() {
        val screen = conditions()
        screen.findViewById<View>(R.id.right_iv).performClick()
        val add = next(screen, AddConditionActivity::class.java)
        // Only the title is filled, and the report is never sent.
        add.findViewById<EditText>(R.id.title_et_add_condition_a).setText("脚手板未满铺")
        // The back key makes the screen ask whether to save, rather than leave at once.
        add.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("保存", ask.getButton(AlertDialog.BUTTON_POSITIVE).text.toString())
        // Idling the main looper lets the save and the finish run.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(add.isFinishing)
        // Saving as a draft stores nothing in the backend's conditions.
        assertNull(TestServer.backend.stored("conditions").map { it.asJsonObject }.firstOrNull { it["title"].asString == "脚手板未满铺" })

        // My drafts lists it; opened, the report comes back filled in and can be sent
        val drafts = build(MyDraftActivity::class.java)
        val rows = drafts.findViewById<RecyclerView>(R.id.data_rv_list_a)
        // The drafts screen must list exactly this one draft.
        settle { rows.adapter!!.itemCount == 1 }
        rows.row(0).performClick()
        val again = next(drafts, AddConditionActivity::class.java)
        // The reopened report restores the saved title.
        assertEquals("脚手板未满铺", again.findViewById<EditText>(R.id.title_et_add_condition_a).text.toString())
        again.findViewById<EditText>(R.id.content_et_add_condition_a).setText("5号楼8层脚手板未满铺")
        again.findViewById<View>(R.id.send_bt_add_condition_a).performClick()
        TestServer.idleUntil { again.isFinishing }
        // single: sending the draft creates exactly one condition with this title, carrying the
        // content added after reopening.
        assertEquals("5号楼8层脚手板未满铺", TestServer.backend.stored("conditions").map { it.asJsonObject }.single { it["title"].asString == "脚手板未满铺" }["content"].asString)
    }

    @Test
    fun aProcessingStepMovesTheConditionOnUntilItIsClosed() {
        // 张三 (施工员) on 王建国's condition: may process and comment, not delete
        val details = open(conditions("u2", "zhangsan", "pu3", "SG"), "二层楼板裂缝")
        val menu = operateMenu(details, R.id.right_iv)
        assertEquals(setOf("处理", "评论"), menu.keys)
        menu.getValue("处理").performClick()
        val process = next(details, AddConditionProcessActivity::class.java)
        // The process screen starts with the state 处理中.
        assertEquals("状态：处理中", text(process, R.id.state_tv_add_comment_a))
        // The state field opens a choice dialog. Item 1 of it turns the state into 已关闭.
        process.findViewById<View>(R.id.state_tv_add_comment_a).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        assertEquals("状态：已关闭", text(process, R.id.state_tv_add_comment_a))
        process.findViewById<View>(R.id.send_bt_add_comment_a).performClick()
        // An empty content is refused with this toast, and the screen stays open.
        assertEquals("内容不能为空!", ShadowToast.getTextOfLatestToast())
        process.findViewById<EditText>(R.id.content_et_add_comment_a).setText("裂缝已注胶封闭，复查合格")
        process.findViewById<View>(R.id.send_bt_add_comment_a).performClick()
        TestServer.idleUntil { process.isFinishing }

        // The stored condition takes the new step's state.
        assertEquals("已关闭", stored("conditions", "xc10")!!["actStep"].asString)
        val history = details.findViewById<ListView>(R.id.process_lv_condition_details_a)
        // The details' history gains the new step, for 3 rows in all.
        settle { history.adapter.count == 3 }
        // The newest step is shown first.
        val top = history.adapter.getView(0, null, history)
        assertEquals(listOf("已关闭", "张三", "裂缝已注胶封闭，复查合格"), listOf(R.id.state_tv_condition_process_i, R.id.name_tv_condition_process_i,
            R.id.content_tv_condition_process_i).map { top.findViewById<TextView>(it).text.toString() })
        // The reporter u1 is told, with a message whose source is xc10 and whose text names 张三.
        assertTrue("the reporter is told", TestServer.backend.stored("userMessages").map { it.asJsonObject }
            .any { it["userId"].asString == "u1" && it["messageSourceId"].asString == "xc10" && it["messageContent"].asString == "张三处理了现场工况" })
        // Closed: no further step and no more comments
        TestServer.idleUntil(1000) { false }
        // The wait above can never succeed, so it just lets pending work run to its limit. After
        // that, the closed condition's menu has no rows.
        assertTrue(operateMenu(details, R.id.right_iv).isEmpty())
    }

    @Test
    fun withoutTheProcessRightNoStepIsOffered() {
        // 李四 (总监, 监理单位) has no process right on conditions
        val details = open(conditions("u3", "lisi", "pu4", "JL", "p2"), "教学楼砌体灰缝不饱满")
        // u3 in p2 (tag JL) may delete and comment, but is offered no processing step.
        assertEquals(setOf("删除", "评论"), operateMenu(details, R.id.right_iv).keys)
    }

    @Test
    fun theReporterDeletesACondition() {
        val screen = conditions()
        // u1 reported this condition, which is stored as xc5.
        val details = open(screen, "临时配电箱未上锁")
        // Deleting asks for confirmation, and the dialog's positive button gives it.
        operateMenu(details, R.id.right_iv).getValue("删除").performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestServer.idleUntil { details.isFinishing }
        assertNull(stored("conditions", "xc5"))
        // The list no longer shows the deleted title.
        assertFalse(list(screen).texts(R.id.title_tv_scene_i).contains("临时配电箱未上锁"))
    }
}
