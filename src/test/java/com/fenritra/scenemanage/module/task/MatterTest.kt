/*
 * Exercises the task tab of MainActivity and the matter screens it leads to under Robolectric,
 * checking both what the views show and the records TestServer.backend stores. Each step clicks a
 * view, then builds the next activity from the Intent the previous one recorded, through start,
 * which also keeps the controller so close can tear every screen down after the test. settle and
 * TestServer.idleUntil let queued loading run before anything is read. Helpers such as taskTab,
 * open, menu and pickUser chain these steps, so one test can act as u1 and then as u2 on the same
 * stored matter.
 */
package com.fenritra.scenemanage.module.task

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.DatePicker
import android.widget.EditText
import android.widget.GridView
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenritra.scenemanage.AppTest
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.TestServer
import com.fenritra.scenemanage.module.common.Gallery
import com.fenritra.scenemanage.module.common.file.RelationFileActivity
import com.fenritra.scenemanage.module.common.project.RelationProjectActivity
import com.fenritra.scenemanage.module.common.user.SelectUserActivity
import com.fenritra.scenemanage.module.document.Ui
import com.fenritra.scenemanage.module.document.Ui.choose
import com.fenritra.scenemanage.module.document.Ui.confirm
import com.fenritra.scenemanage.module.document.Ui.laidOut
import com.fenritra.scenemanage.module.document.Ui.popup
import com.fenritra.scenemanage.module.document.Ui.row
import com.fenritra.scenemanage.module.document.Ui.rows
import com.fenritra.scenemanage.module.document.Ui.settle
import com.fenritra.scenemanage.module.main.MainActivity
import com.fenritra.scenemanage.module.main.MainScreen
import com.fenritra.scenemanage.module.task.user.RelationUserActivity
import com.fenritra.scenemanage.oss.OssClientConstant
import com.fenritra.scenemanage.utils.constants.DownloadConstants
import com.fenritra.scenemanage.view.AddImageView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zhihu.matisse.MatisseActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Calendar
import java.util.SimpleTimeZone
import java.util.TimeZone

/** The task tab and the matter screens, from MainActivity, against the stand-in backend; two users on one matter. */
@RunWith(RobolectricTestRunner::class)
class MatterTest : AppTest() {
    /**
     * Every controller built by start or main, in creation order; close walks this list after each
     * test.
     */
    private val opened = ArrayList<ActivityController<*>>()

    /**
     * Builds the activity that an earlier click asked for, instead of trusting that the click
     * reached the expected screen.
     */
    private fun <T : Activity> start(cls: Class<T>, intent: Intent): T {
        // A click that navigated elsewhere fails here, with both class names in the message,
        // rather than later as a missing view; an intent without a component throws on the !!.
        assertEquals(cls.name, intent.component!!.className)
        // setup drives the activity through create, start and resume to visible before get hands
        // it back.
        return Robolectric.buildActivity(cls, intent).also { opened.add(it) }.setup().get()
    }

    /**
     * Runs after every test; each screen is paused, stopped and destroyed in the order it was
     * opened.
     */
    @After
    fun close() = opened.forEach { it.pause().stop().destroy() }

    /**
     * Returns null once the matter is gone, which deletesOnesOwnMatter relies on.
     */
    private fun matter(id: String) = TestServer.backend.stored("matters").map { it.asJsonObject }.find { it["id"].asString == id }
    /**
     * Keeps the stored order, so last() is the deal most recently added for the matter.
     */
    private fun deals(id: String) = TestServer.backend.stored("matterDeals").map { it.asJsonObject }.filter { it["matterId"].asString == id }

    /**
     * Reads only laid-out rows, so items scrolled out of view are not counted, and rows without a
     * title view are dropped by mapNotNull.
     */
    private fun titles(rv: RecyclerView) = laidOut(rv).mapNotNull { it.findViewById<TextView>(R.id.title_tv_matter_item)?.text?.toString() }

    /**
     * Passed to MainScreen.start by position; index 0 is the id the backend records, as seen later
     * in aboutPerson and handlers. Both users share the third entry, p1.
     */
    private val u1 = arrayOf("u1", "admin", "p1", "pu1", "JS")
    private val u2 = arrayOf("u2", "zhangsan", "p1", "pu3", "SG")

    /** MainActivity as a login of the user on p1 opens it. */
    private fun main(user: Array<String>) = MainScreen.start(user[0], user[1], user[2], user[3], user[4]).also { opened.add(it) }.get()

    /** MainActivity of the user, switched to the task tab: the activity and the matter list. */
    private fun taskTab(user: Array<String> = u1): Pair<MainActivity, RecyclerView> {
        // Each call builds a new MainActivity and adds it to opened.
        val main = main(user)
        main.findViewById<View>(R.id.navigation_task).performClick()
        // The condition never holds, so the queued work simply runs for the whole bound of 100
        // before the list is looked up.
        TestServer.idleUntil(100) { false }
        // Looked up in the fragment's own view, for the reason given on tab.
        return main to tab(main).findViewById(R.id.data_rv_list_a)
    }

    /** The task tab's view (the toolbar ids are also in the home tab). */
    private fun tab(main: MainActivity) = main.supportFragmentManager.fragments.single { it is MatterFragment }.requireView()

    /** The matter list of the last [open]. */
    private lateinit var list: RecyclerView

    /** Opens the matter titled [title] from the user's task tab and waits for its history and operations. */
    private fun open(title: String, user: Array<String> = u1): MatterDetailsActivity {
        val (main, rv) = taskTab(user)
        // Kept so a test can check the list again after the details screen has finished.
        list = rv
        // The row must be laid out before row can find it and click it.
        settle { titles(rv).contains(title) }
        row(rv, title).performClick()
        val details = start(MatterDetailsActivity::class.java, shadowOf(main).nextStartedActivity)
        // A non-empty history shows that the details have arrived.
        settle { rows(process(details), R.id.state_tv_condition_process_i).isNotEmpty() }
        // The operations menu has no condition to wait on here, so a fixed bounded idle follows
        // before menu can read it.
        TestServer.idleUntil(500) { false }
        return details
    }

    private fun process(d: MatterDetailsActivity) = d.findViewById<ListView>(R.id.deal_process_matter_details_a)

    /**
     * Leaves the popup open, so a test that calls menu can pick an entry next with popup.
     */
    private fun menu(d: MatterDetailsActivity): List<String> {
        d.findViewById<View>(R.id.right_iv).performClick()
        return Ui.popupItems()
    }

    /** Picks the user named [name] in RelationUserActivity started from [from] and confirms. */
    private fun pickUser(from: Activity, name: String, only: List<String>? = null) {
        // The picker's intent is taken from the activity that launched it, so the caller must
        // click the field that opens the picker first.
        val picker = start(RelationUserActivity::class.java, shadowOf(from).nextStartedActivity)
        val rv = picker.findViewById<RecyclerView>(R.id.data_rv_list_a)
        settle { laidOut(rv).isNotEmpty() }
        // With only set, the texts of all laid-out rows must equal it exactly, so any extra
        // visible user fails the test.
        if (only != null) assertEquals(only, laidOut(rv).flatMap { Ui.texts(it) })
        row(rv, name).findViewById<CheckBox>(R.id.name_cb_select_user_i).performClick()
        // The toolbar's right icon confirms the choice.
        picker.findViewById<View>(R.id.right_iv).performClick()
    }

    @Test
    fun listsMyMattersInProgressAndFinished() {
        val (main, rv) = taskTab()
        // The in-progress list is shown first and must hold this title but not the finished one.
        settle { titles(rv).contains("地下室底板防水卷材复查") }
        assertFalse(titles(rv).contains("塔吊基础验收资料"))
        // The in-progress label starts with this prefix and goes on to a count.
        assertTrue(main.findViewById<TextView>(R.id.new_rb_matter_f).text.startsWith("进行中（"))
        // Switching to the finished radio button reloads the same RecyclerView, so rv stays valid.
        main.findViewById<View>(R.id.finish_rb_matter_f).performClick()
        settle { titles(rv).contains("塔吊基础验收资料") }
        assertFalse(titles(rv).contains("地下室底板防水卷材复查"))
    }

    @Test
    fun addingOffersTheMatterTypes() {
        val (main, _) = taskTab()
        // right_iv is resolved within the task tab, because the home tab has the same toolbar ids.
        tab(main).findViewById<View>(R.id.right_iv).performClick()
        val add = start(AddMatterActivity::class.java, shadowOf(main).nextStartedActivity)
        add.findViewById<View>(R.id.matter_type_tv_add_matter_a).performClick()
        // Waits until the latest dialog is an appcompat AlertDialog with a list view, so items
        // reads the type list and not some earlier dialog.
        settle { ShadowDialog.getLatestDialog() is androidx.appcompat.app.AlertDialog && Ui.dialog().listView != null }
        assertEquals(listOf("质量", "安全", "进度", "协调"), Ui.items())
        choose("安全")
        assertEquals("类型：安全", add.findViewById<TextView>(R.id.matter_type_tv_add_matter_a).text.toString())
    }

    @Test
    fun searchesByTypeTitleAndCreationDate() {
        val (main, _) = taskTab()
        tab(main).findViewById<View>(R.id.center_iv).performClick()
        val search = start(MatterSearchingActivity::class.java, shadowOf(main).nextStartedActivity)
        // The all-states choice is made first, before the date and type filters.
        search.findViewById<View>(R.id.all_state_rb_matter_searching_a).performClick()
        search.findViewById<View>(R.id.create_date_start_matter_searching_a).performClick()
        TestServer.idleUntil(200) { false }
        // DatePicker months count from 0, so (2025, 0, 1) is 1 January 2025, which the field shows
        // as 2025-01-01.
        find(Ui.dialog().window!!.decorView, DatePicker::class.java)!!.updateDate(2025, 0, 1)
        confirm()
        assertEquals("2025-01-01", search.findViewById<TextView>(R.id.create_date_start_matter_searching_a).text.toString())
        search.findViewById<View>(R.id.matter_type_tv_matter_searching_a).performClick()
        // The search screen's type dialog is expected to hold 5 entries, one more than the four
        // offered on the add screen.
        settle { (ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog)?.listView?.adapter?.count == 5 }
        choose("协调")
        search.findViewById<EditText>(R.id.title_et_matter_searching_a).setText("塔吊")
        search.findViewById<View>(R.id.query_bt_matter_searching_a).performClick()

        // start checks that the query opened MatterActivity, so a query that opens something else
        // fails here.
        val result = start(MatterActivity::class.java, shadowOf(main).nextStartedActivity)
        val rv = result.findViewById<RecyclerView>(R.id.data_rv_list_a)
        settle { titles(rv).isNotEmpty() }
        // Only the one title may match all three filters together.
        assertEquals(listOf("塔吊基础验收资料"), titles(rv))
    }

    @Test
    fun refusesAnEndDateBeforeTheDefaultStart() {
        // the clock on the 9th of the month: the default start, a year back, has a one-digit day
        val day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
        // Shifts the default zone by whole days so the local date becomes the 9th. On the 23rd,
        // for example, the offset moves by (9 − 23) × 86,400,000 ms, that is 14 days back. Only
        // the raw offset is kept, so daylight saving is dropped for the test.
        TimeZone.setDefault(SimpleTimeZone(TimeZone.getDefault().rawOffset + (9 - day) * 86_400_000, "9th"))
        try {
            val (main, _) = taskTab()
            tab(main).findViewById<View>(R.id.center_iv).performClick()
            val search = start(MatterSearchingActivity::class.java, shadowOf(main).nextStartedActivity)
            search.findViewById<View>(R.id.create_date_end_matter_searching_a).performClick()
            // 1 January 2000 lies before any default start that is a year back, so the screen must
            // refuse it.
            find(Ui.dialog().window!!.decorView, DatePicker::class.java)!!.updateDate(2000, 0, 1)
            confirm()
            assertEquals("结束日期不能早于开始日期", ShadowToast.getTextOfLatestToast())
        } finally {
            // A null default makes TimeZone return to the system zone, so the shift stays out of
            // other tests.
            TimeZone.setDefault(null)
        }
    }

    /** The first view of type [cls] in the tree of [v]. */
    private fun <T : View> find(v: View, cls: Class<T>): T? = if (cls.isInstance(v)) cls.cast(v)
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), cls) } }

    @Test
    fun twoUsersWorkOnOneMatter() {
        // u1 creates a matter for u2 with a project, a receiver and a related document
        val (main, rv) = taskTab()
        // The same toolbar icon the add test uses opens AddMatterActivity.
        tab(main).findViewById<View>(R.id.right_iv).performClick()
        val add = start(AddMatterActivity::class.java, shadowOf(main).nextStartedActivity)
        add.findViewById<View>(R.id.project_tv_add_matter_a).performClick()
        val projects = start(RelationProjectActivity::class.java, shadowOf(add).nextStartedActivity)
        val projectRv = projects.findViewById<RecyclerView>(R.id.data_rv_list_a)
        settle { laidOut(projectRv).isNotEmpty() }
        // The project is chosen through the checkbox in its row, then confirmed with the toolbar
        // icon.
        row(projectRv, "滨江花园一期").findViewById<CheckBox>(R.id.name_cb_select_user_i).performClick()
        projects.findViewById<View>(R.id.right_iv).performClick()
        assertEquals("项目：滨江花园一期", add.findViewById<TextView>(R.id.project_tv_add_matter_a).text.toString())

        add.findViewById<View>(R.id.receiver_tv_add_matter_a).performClick()
        val users = start(SelectUserActivity::class.java, shadowOf(add).nextStartedActivity)
        // The adapter must be set before its rows can be built.
        settle { users.findViewById<ListView>(R.id.select_user_lv_select_user_a).adapter != null }
        users.findViewById<View>(R.id.right_iv).performClick()
        // The checkboxes come from views the adapter builds itself, not from laid-out children;
        // the first box whose text matches is clicked.
        val userLv = users.findViewById<ListView>(R.id.select_user_lv_select_user_a)
        (0 until userLv.adapter.count).map { userLv.adapter.getView(it, null, userLv).findViewById<CheckBox>(R.id.name_cb_select_user_i) }
            .first { it.text == "张三" }.performClick()
        users.findViewById<View>(R.id.sure_tv_select_user_a).performClick()

        add.findViewById<View>(R.id.relation_file_rl_add_matter_a).performClick()
        val docs = start(RelationFileActivity::class.java, shadowOf(add).nextStartedActivity)
        val docLv = docs.findViewById<ListView>(R.id.data_list_lv)
        val name = R.id.name_tv_select_file_i
        // The first click opens the folder, and its files load afterwards; that is why there is a
        // second settle before the file is picked.
        settle { rows(docLv, name).isNotEmpty() }
        // The rows index is used as the adapter position, so a name that is missing gives −1 and
        // getView fails.
        docLv.adapter.getView(rows(docLv, name).indexOf("合同文件"), null, docLv).findViewById<View>(R.id.file_rl_select_file_i).performClick()
        settle { rows(docLv, name).contains("施工合同.txt") }
        docLv.adapter.getView(rows(docLv, name).indexOf("施工合同.txt"), null, docLv).findViewById<View>(R.id.file_rl_select_file_i).performClick()
        docs.findViewById<View>(R.id.right_iv).performClick()

        add.findViewById<EditText>(R.id.title_et_add_matter_a).setText("主体结构验收准备")
        add.findViewById<EditText>(R.id.content_et_add_matter_a).setText("请准备主体结构验收资料。")
        add.findViewById<View>(R.id.send_tv_add_matter_a).performClick()
        // The add screen finishes only after sending succeeds; the toast is checked afterwards.
        settle { add.isFinishing }
        assertEquals("发布成功!", ShadowToast.getTextOfLatestToast())
        // The matter list is appended to, so the last record is the one just sent.
        val stored = TestServer.backend.stored("matters").map { it.asJsonObject }.last()
        // Checks the title, the receiver's id u2 and the id of the related document, all read from
        // the stored record.
        assertEquals(listOf("主体结构验收准备", "u2", "d21"), listOf(stored["title"].asString, stored["aboutPerson"].asString,
            stored["relations"].asJsonArray[0].asJsonObject["relationId"].asString))
        // u1's own list must refresh to show the new matter.
        settle { titles(rv).contains("主体结构验收准备") }

        // u2 sees the task badge and the matter, opens it (read) and replies that it is done
        val main2 = main(u2)
        // A fresh MainActivity for u2 must show the unread badge on the task tab.
        settle { taskBadge(main2) }
        assertTrue(taskBadge(main2))
        // As receiver, u2 gets the handler operations, and opening the matter marks it read.
        val details = open("主体结构验收准备", u2)
        assertEquals("施工合同.txt", rows(details.findViewById(R.id.relation_file_lv_matter_details_a), R.id.name_tv_matter_relation_i).single())
        assertEquals(listOf("回复", "转交", "回退"), menu(details))
        popup("回复")
        // The reply screen is opened for a result, so its intent is read from
        // nextStartedActivityForResult.
        val reply = start(AddMatterProcessActivity::class.java, shadowOf(details).nextStartedActivityForResult.intent)
        reply.findViewById<View>(R.id.finish_sw_add_process_a).performClick()
        reply.findViewById<EditText>(R.id.content_et_add_process_a).setText("资料已备齐")
        reply.findViewById<View>(R.id.send_bt_add_process_a).performClick()
        settle { reply.isFinishing }
        // The newest deal for the matter must carry the finish type and the reply text.
        assertEquals(listOf("完成", "资料已备齐"), deals(stored["id"].asString).last().let { listOf(it["dealType"].asString, it["content"].asString) })
        // A new MainActivity for u2 no longer shows the badge once the matter has been read and
        // answered.
        assertFalse(taskBadge(main(u2)))

        // u1 sees the reply first in the history and closes the matter
        val mine = open("主体结构验收准备")
        // The history lists the newest state first, so u2's reply comes before the creation.
        assertEquals(listOf("已完成", "已发起"), rows(process(mine), R.id.state_tv_condition_process_i))
        // The creator's menu differs from the handler's.
        assertEquals(listOf("关闭", "删除"), menu(mine))
        popup("关闭")
        confirm()
        // The new closed state must rise to the top of the history.
        settle { rows(process(mine), R.id.state_tv_condition_process_i).first() == "已关闭" }
        // A closed matter is stored with matterState "1".
        assertEquals("1", matter(stored["id"].asString)!!["matterState"].asString)
    }

    /** Whether the task tab of MainActivity shows its unread badge. */
    private fun taskBadge(main: MainActivity): Boolean {
        // The item container is child 0 of the BottomNavigationView.
        val menu = main.findViewById<BottomNavigationView>(R.id.navigation_main_a).getChildAt(0) as BottomNavigationMenuView
        // Item 1 is the task tab; when the badge view is absent the safe call gives null and the
        // method returns false.
        return (menu.getChildAt(1) as ViewGroup).findViewById<View>(R.id.badge_view_menu_l)?.visibility == View.VISIBLE
    }

    @Test
    fun showsTheHistoryNewestFirst() {
        val (main, rv) = taskTab()
        main.findViewById<View>(R.id.finish_rb_matter_f).performClick()
        settle { titles(rv).contains("塔吊基础验收资料") }
        row(rv, "塔吊基础验收资料").performClick()
        val details = start(MatterDetailsActivity::class.java, shadowOf(main).nextStartedActivity)
        // Waits until all three history states of the finished matter are loaded.
        settle { rows(process(details), R.id.state_tv_condition_process_i).size == 3 }
        assertEquals(listOf("已关闭", "已完成", "已发起"), rows(process(details), R.id.state_tv_condition_process_i))
        // A finished matter offers no operations, so the menu icon is hidden.
        assertEquals(View.GONE, details.findViewById<View>(R.id.right_iv).visibility)
    }

    @Test
    fun operationsFollowTheUsersPartInTheMatter() {
        // The same matter gives the creator u1 and the handler u2 different menus.
        assertEquals(listOf("关闭", "删除"), menu(open("地下室底板防水卷材复查")))
        assertEquals(listOf("回复", "转交", "回退"), menu(open("地下室底板防水卷材复查", u2)))
    }

    @Test
    fun transmitsWithAnOpinionAndAPhoto() {
        Gallery.setUp()
        // The photo must exist before the picker lists it.
        Gallery.photo("连墙件.jpg", 48, 48)
        val details = open("脚手架连墙件补设", u2)
        menu(details)
        popup("转交")
        val transmit = start(AddMatterProcessActivity::class.java, shadowOf(details).nextStartedActivityForResult.intent)
        transmit.findViewById<View>(R.id.referred_tv_add_process_a).performClick()
        pickUser(transmit, "王建国")
        assertEquals("被转交人(*)：王建国", transmit.findViewById<TextView>(R.id.referred_tv_add_process_a).text.toString())

        val photos = transmit.findViewById<AddImageView>(R.id.add_image_view_add_process_a)
        // Item 0 of AddImageView opens the image picker for a result.
        photos.performItemClick(null, 0, 0)
        val pick = shadowOf(transmit).nextStartedActivityForResult
        val picker = start(MatisseActivity::class.java, pick.intent)
        // Selects the first image in the picker's grid, then the first Button in the tree applies
        // the choice.
        find(picker.window.decorView, GridView::class.java)!!.performItemClick(null, 0, 0)
        find(picker.window.decorView, android.widget.Button::class.java)!!.performClick()
        // Robolectric does not pass results between separately built activities, so the picker's
        // result is handed back to the transmit screen here.
        shadowOf(transmit).receiveResult(pick.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        settle { photos.getPhotoList().size == 1 }

        transmit.findViewById<EditText>(R.id.content_et_add_process_a).setText("超出施工单位范围，转建设单位协调")
        transmit.findViewById<View>(R.id.send_bt_add_process_a).performClick()
        // The large bound gives the upload and the send time to finish.
        TestServer.idleUntil(20000) { transmit.isFinishing }
        // After the transfer, handlers hold exactly the picked user's id.
        assertEquals(listOf("u1"), matter("mt3")!!["handlers"].asJsonArray.map { it.asString })
        val deal = deals("mt3").last()
        assertEquals(listOf("转交", "转交给王建国"), listOf(deal["dealType"].asString, deal["dealTypeDescribe"].asString))
        val photo = deal["appendix"].asJsonArray.single().asJsonObject
        // The uploaded bytes must be stored in the backend's oss under the deal's filePath.
        assertTrue(TestServer.backend.oss.get(OssClientConstant.buketName, photo["filePath"].asString).data().isNotEmpty())
    }

    @Test
    fun sendingBackNeedsSomeoneWhoTookPart() {
        val details = open("钢筋进场复检", u2)
        menu(details)
        popup("回退")
        val back = start(AddMatterProcessActivity::class.java, shadowOf(details).nextStartedActivityForResult.intent)
        back.findViewById<EditText>(R.id.content_et_add_process_a).setText("送检单位未确定，请明确")
        back.findViewById<View>(R.id.send_bt_add_process_a).performClick()
        // Sending before anyone is picked shows this toast, and the screen stays open.
        assertEquals("请选择被回退人员！", ShadowToast.getTextOfLatestToast())
        back.findViewById<View>(R.id.referred_tv_add_process_a).performClick()
        // Only one participant of this matter is offered for sending back.
        pickUser(back, "王建国", only = listOf("王建国"))
        back.findViewById<View>(R.id.send_bt_add_process_a).performClick()
        settle { back.isFinishing }
        assertEquals("回退给王建国", deals("mt5").last()["dealTypeDescribe"].asString)
        // Sending back replaces the handlers with the picked user's id.
        assertEquals(listOf("u1"), matter("mt5")!!["handlers"].asJsonArray.map { it.asString })
    }

    @Test
    fun deletesOnesOwnMatter() {
        val details = open("临时用电线路整改")
        menu(details)
        popup("删除")
        confirm()
        // The details screen finishes once the delete has gone through.
        settle { details.isFinishing }
        assertEquals("删除成功!", ShadowToast.getTextOfLatestToast())
        assertNull(matter("mt4"))
        // list is the matter list that open used, and it must have dropped the deleted title.
        assertFalse(titles(list).contains("临时用电线路整改"))
    }

    @Test
    fun opensARelatedDocument() {
        val details = open("地下室底板防水卷材复查", u2)
        // A leftover copy is deleted first, so the PDF check below can only pass after a new
        // download.
        val local = File(DownloadConstants.DOWNLOAD_LOCATION + "总平面图.pdf").also { it.delete() }
        val lv = details.findViewById<ListView>(R.id.relation_file_lv_matter_details_a)
        lv.performItemClick(null, 0, 0)
        // Confirms the download prompt that clicking the file brings up.
        confirm()
        var view: Intent? = null
        // Idles until the details screen starts a viewer; the lambda also stores that intent.
        TestServer.idleUntil { view = shadowOf(details).nextStartedActivity; view != null }
        assertEquals(Intent.ACTION_VIEW, view!!.action)
        // A downloaded PDF begins with the %PDF header.
        assertTrue(local.readText().startsWith("%PDF"))
    }
}
