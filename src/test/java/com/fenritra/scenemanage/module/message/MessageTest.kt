/*
 * Drives the message tab of MainActivity and the notice, meeting, dynamic and system-message
 * screens it opens. Each test starts from MainScreen.start, so the user is signed in as u1 on
 * project p1. Each next screen is built from the intent the previous screen or fragment queued on
 * its Robolectric shadow, so a step only sees what the click before it really launched. Results
 * are checked on screen and in TestServer.backend's collections: tzgg for notices and userMessages
 * for per-user feed entries. Server answers are waited for with TestServer.settle or idleUntil
 * before any assertion reads them.
 */
package com.fenritra.scenemanage.module.message

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.fenritra.scenemanage.AppTest
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.TestServer
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.broadcastReceiver.ChatMessageReceiver
import com.fenritra.scenemanage.model.User
import com.fenritra.scenemanage.module.common.Gallery
import com.fenritra.scenemanage.module.common.file.SelectFileActivity
import com.fenritra.scenemanage.module.common.project.RelationProjectActivity
import com.fenritra.scenemanage.module.common.user.SelectUserActivity
import com.fenritra.scenemanage.module.homepage.topic.TopicDetailsActivity
import com.fenritra.scenemanage.module.main.MainActivity
import com.fenritra.scenemanage.module.main.MainScreen
import com.fenritra.scenemanage.module.message.notice.AddNoticeActivity
import com.fenritra.scenemanage.module.message.notice.DynamicActivity
import com.fenritra.scenemanage.module.message.notice.NoticeDetailsActivity
import com.fenritra.scenemanage.module.message.notice.NoticeListActivity
import com.fenritra.scenemanage.module.message.notice.SystemMessageActivity
import com.fenritra.scenemanage.utils.constants.UserConstants
import com.fenritra.scenemanage.view.AddImageView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

/**
 * Several tests compare against values read before acting, such as a badge or a row count, rather
 * than fixed totals, so they hold whatever the backend already holds.
 */
@RunWith(RobolectricTestRunner::class)
class MessageTest : AppTest() {

    @Before
    fun clearScreens() {
        // Finishes the activities AppManager holds, so screens from an earlier test are not left
        // open to take clicks, broadcasts or started intents meant for this one.
        AppManager.getAppManager().finishAllActivity()
    }

    private fun messageTab(): MessageFragment {
        // MainScreen.start already waits for the home feed, the profile and the user's rights, so
        // the tab switch happens on a settled main screen.
        val main = MainScreen.start().get()
        main.findViewById<View>(R.id.navigation_message).performClick()
        // The looper idle lets the fragment transaction commit. Without it, no MessageFragment is
        // attached yet, and single fails because it throws on zero or on more than one match.
        shadowOf(Looper.getMainLooper()).idle()
        return main.supportFragmentManager.fragments.single { it is MessageFragment } as MessageFragment
    }

    /**
     * findViewById yields a platform type here, so a wrong id fails with a NullPointerException at
     * text instead of returning an empty string.
     */
    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /** The row at [position], laid out. */
    private fun row(list: RecyclerView, position: Int): View {
        // RecyclerView only has holders for rows that are laid out, so the list is scrolled and
        // the looper idled first. Without the idle, findViewHolderForAdapterPosition returns null
        // and the !! throws.
        list.scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idle()
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The first row whose text [id] starts with [prefix]. */
    private fun rowStarting(list: RecyclerView, id: Int, prefix: String): View =
        (0 until list.adapter!!.itemCount).asSequence().map { row(list, it) }.first { text(it, id).startsWith(prefix) }

    /** Builds the screen [from] started last, checking its class. */
    private fun <T : Activity> opened(from: Activity, type: Class<T>): T {
        // nextStartedActivity removes the intent from the shadow's queue, so each call takes the
        // next activity started from [from]. When nothing was started, the intent is null and
        // component!! throws. setup takes the built activity through create, start and resume.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * DynamicActivity, NoticeListActivity and RelationProjectActivity all use the id
     * data_rv_list_a, so this one lookup serves each of them.
     */
    private fun list(screen: Activity) = screen.findViewById<RecyclerView>(R.id.data_rv_list_a)

    /**
     * Returns null once no tzgg record has the id, which publisherDeletesOwnNotice uses to prove a
     * deletion.
     */
    private fun notice(id: String) = TestServer.backend.stored("tzgg").map { it.asJsonObject }.firstOrNull { it["id"].asString == id }

    @Test
    fun feedPagesAndShowsUnreadCounts() {
        // The feed's first page holds 20 items. The two unread badges together must exceed 20;
        // otherwise there is no second page and the drag below adds nothing.
        val tab = messageTab()
        val feed = tab.requireView().findViewById<RecyclerView>(R.id.data_rv_message_f)
        TestServer.settle { feed.adapter!!.itemCount == 20 }
        val notices = text(tab.requireView(), R.id.announce_new_message_f).toInt()
        val dynamics = text(tab.requireView(), R.id.dynamic_new_message_f).toInt()
        assertTrue(notices > 0 && notices + dynamics > 20)

        // dragging up at the end of the list loads the page after the last item
        row(feed, 19)
        // The touch goes to the refresh layout that wraps the list. A down at y 400 and a move to
        // y 100 is an upward drag of 300 pixels, made once row 19, the last row, is on screen.
        val refresh = tab.requireView().findViewById<View>(R.id.refresh_message_f)
        // Both events share one timestamp from uptimeMillis, the clock MotionEvent times use.
        val t = SystemClock.uptimeMillis()
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 400f, 0))
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100f, 100f, 0))
        TestServer.settle { feed.adapter!!.itemCount > 20 }
        // After paging, the row count must equal the two badges added together. For example, 12
        // notices and 15 dynamics must give 27 rows.
        assertEquals(notices + dynamics, feed.adapter!!.itemCount)
    }

    @Test
    fun openingATopicDynamicMarksItRead() {
        val tab = messageTab()
        val feed = tab.requireView().findViewById<RecyclerView>(R.id.data_rv_message_f)
        TestServer.settle { feed.adapter!!.itemCount == 20 }
        // The badge is read before the click, so the expectation is relative: with 9 unread
        // dynamics the badge must drop to 8.
        val unread = text(tab.requireView(), R.id.dynamic_new_message_f).toInt()
        // The row is found by its content prefix rather than its position, so the test holds
        // whatever order the feed uses.
        rowStarting(feed, R.id.content_tv_dynamic_i, "【问题讨论】").performClick()

        // TopicDetailsActivity is only checked here, never built. The badge drop therefore comes
        // from the message tab's side of the click, not from the details screen.
        val topic = shadowOf(tab.requireActivity()).nextStartedActivity
        assertEquals(TopicDetailsActivity::class.java.name, topic.component!!.className)
        assertEquals("f1", topic.getStringExtra("id"))
        assertEquals("getByIdType", topic.getStringExtra("type"))
        TestServer.settle { text(tab.requireView(), R.id.dynamic_new_message_f) == "${unread - 1}" }
        assertEquals("${unread - 1}", text(tab.requireView(), R.id.dynamic_new_message_f))
    }

    @Test
    fun workDynamicsAreListedAndCached() {
        val tab = messageTab()
        tab.requireView().findViewById<View>(R.id.dynamic_rl_message_f).performClick()
        val intent = shadowOf(tab.requireActivity()).nextStartedActivity
        // The controller is kept, not just the activity, so this first screen can be paused,
        // stopped and destroyed before the same intent opens it again.
        val first = Robolectric.buildActivity(DynamicActivity::class.java, intent).setup()
        assertEquals("工作动态", text(first.get().window.decorView, R.id.title_tv_toolbar))
        TestServer.settle { list(first.get()).adapter!!.itemCount == 20 }
        assertTrue(text(row(list(first.get()), 0), R.id.project_tv_dynamic_i).isNotEmpty())
        first.pause().stop().destroy()

        // opened again, it shows the cached list before the server answers
        val again = Robolectric.buildActivity(DynamicActivity::class.java, intent).setup().get()
        // There is no settle before this check. The 20 rows must be there straight after setup,
        // which only the cache can give.
        assertEquals(20, list(again).adapter!!.itemCount)
    }

    @Test
    fun noticesAreListedPinnedFirstAndCached() {
        val tab = messageTab()
        tab.requireView().findViewById<View>(R.id.announce_rl_message_f).performClick()
        val intent = shadowOf(tab.requireActivity()).nextStartedActivity
        val first = Robolectric.buildActivity(NoticeListActivity::class.java, intent).setup()
        // At least two rows are awaited. Row 0 must be the pinned notice, with its top marker
        // visible.
        TestServer.settle { list(first.get()).adapter!!.itemCount >= 2 }
        val pinned = row(list(first.get()), 0)
        assertEquals("安全文明施工检查结果公告", text(pinned, R.id.title_tv_notice_i))
        assertEquals("公告", text(pinned, R.id.type_tv_notice_i))
        assertEquals(View.VISIBLE, pinned.findViewById<View>(R.id.top_tv_notice_i).visibility)
        // The row count after the server answer is what the reopened screen must show at once from
        // its cache.
        val count = list(first.get()).adapter!!.itemCount
        first.pause().stop().destroy()

        val again = Robolectric.buildActivity(NoticeListActivity::class.java, intent).setup().get()
        assertEquals(count, list(again).adapter!!.itemCount)
    }

    @Test
    fun openingAMeetingFromTheFeedShowsItAndMarksItRead() {
        val tab = messageTab()
        val feed = tab.requireView().findViewById<RecyclerView>(R.id.data_rv_message_f)
        TestServer.settle { feed.adapter!!.itemCount == 20 }
        // The meeting row opens NoticeDetailsActivity. Its fields are filled from a server answer,
        // so settle waits for the title before the other labels are read.
        rowStarting(feed, R.id.content_tv_dynamic_i, "【会议】").performClick()
        val details = opened(tab.requireActivity(), NoticeDetailsActivity::class.java)
        val page = details.window.decorView
        TestServer.settle { text(page, R.id.title_tv_notice_details_a) == "第12次监理例会" }
        assertEquals("会议详情", text(page, R.id.title_tv_toolbar))
        assertEquals("会议地点：项目部二楼会议室", text(page, R.id.position_tv_notice_details_a))
        assertEquals("会议时间：2025-05-12 14:00", text(page, R.id.meet_time_tv_notice_details_a))
        assertEquals("提醒人：王建国", text(page, R.id.about_person_tv_notice_details_a))
        // not the publisher: who was reminded, but not who has read it
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.about_rl_notice_details_a).visibility)
        assertEquals(View.GONE, page.findViewById<View>(R.id.see_person_tv_notice_details_a).visibility)
        // not the publisher: no delete
        assertEquals(View.GONE, page.findViewById<View>(R.id.right_iv).visibility)
        // Opening meeting n3 as u1 must add u1 to the record's seePersonList. settle polls the
        // backend until that entry appears.
        TestServer.settle { notice("n3")!!["seePersonList"].asJsonArray.any { it.asJsonObject["userId"].asString == "u1" } }
        assertTrue(notice("n3")!!["seePersonList"].asJsonArray.any { it.asJsonObject["userId"].asString == "u1" })
    }

    @Test
    fun meetingWithPhotoFileAndRemindedUsersIsPublished() {
        // Gallery gets one 320 by 240 photo to pick. The agenda file is written to external
        // storage, where the test later finds it by name in SelectFileActivity.
        Gallery.setUp()
        Gallery.photo("meeting.jpg", 320, 240)
        val agenda = File(Environment.getExternalStorageDirectory(), "会议议程.txt").apply { writeText("一、进度；二、安全") }
        val tab = messageTab()
        tab.requireView().findViewById<View>(R.id.announce_rl_message_f).performClick()
        val notices = opened(tab.requireActivity(), NoticeListActivity::class.java)
        notices.findViewById<View>(R.id.right_iv).performClick()
        val add = opened(notices, AddNoticeActivity::class.java)
        // The meeting button makes the record's type H. The button picked inside the meeting type
        // group makes meetType DQ, as the assertions below check.
        add.findViewById<RadioButton>(R.id.meeting_rb_add_notice_a).performClick()
        add.findViewById<RadioGroup>(R.id.meeting_type_rg_add_notice_a).findViewById<RadioButton>(R.id.notice_rb_add_notice_a).performClick()
        add.findViewById<EditText>(R.id.title_et_add_notice_a).setText("塔吊安全专题会")
        add.findViewById<EditText>(R.id.content_et_add_notice_a).setText("请各班组长参加")
        add.findViewById<EditText>(R.id.position_et_add_notice_a).setText("3号会议室")

        // everyone of the project reminded
        add.findViewById<View>(R.id.about_person_tv_add_notice_a).performClick()
        val users = opened(add, SelectUserActivity::class.java)
        TestServer.settle { users.findViewById<ListView>(R.id.select_user_lv_select_user_a).adapter != null }
        users.findViewById<View>(R.id.select_all_cb_select_user_a).performClick()
        // in the list of all users: one taken out, then all again
        users.findViewById<View>(R.id.right_iv).performClick()
        val all = users.findViewById<ListView>(R.id.select_user_lv_select_user_a)
        // u2's position in the all-users adapter is not fixed, so it is found by userId. getView
        // builds that row outside the ListView only to click its checkbox.
        val u2 = (0 until all.adapter.count).first { (all.adapter.getItem(it) as User).userId == "u2" }
        all.adapter.getView(u2, null, all).findViewById<View>(R.id.name_cb_select_user_i).performClick()
        // Select-all after taking u2 out puts u2 back, and the stored aboutPerson list must then
        // contain u2.
        users.findViewById<View>(R.id.select_all_cb_select_user_a).performClick()
        users.findViewById<View>(R.id.sure_tv_select_user_a).performClick()
        // a photo from the gallery and a local file
        val photos = add.findViewById<AddImageView>(R.id.add_image_view_add_notice_a)
        // Tapping item 0 of AddImageView opens the picker. Gallery.pick hands back photo 0, and
        // settle waits until the view's photo list holds exactly one.
        photos.performItemClick(photos.adapter.getView(0, null, photos), 0, 0)
        Gallery.pick(add, 0)
        TestServer.settle { photos.getPhotoList().size == 1 }
        add.findViewById<View>(R.id.add_file_rl_add_file_v).performClick()
        val files = opened(add, SelectFileActivity::class.java)
        val rows = files.findViewById<ListView>(R.id.select_file_lv_select_file_a)
        // The agenda row is matched by file name, its CheckBox is found inside the row view and
        // clicked, and right_iv confirms the choice.
        val row = (0 until rows.adapter.count).first { (rows.adapter.getItem(it) as File).name == agenda.name }
        Gallery.find(rows.adapter.getView(row, null, rows), CheckBox::class.java)!!.performClick()
        files.findViewById<View>(R.id.right_iv).performClick()

        add.findViewById<View>(R.id.send_bt_add_notice_a).performClick()
        // Publishing with a photo and a file gets a longer wait, 20000 instead of idleUntil's
        // default, until AddNoticeActivity finishes.
        TestServer.idleUntil(20000) { add.isFinishing }
        assertEquals("发布成功!", ShadowToast.getTextOfLatestToast())
        // The last tzgg record is the notice just sent. Its five fields are compared as one list,
        // so a failure shows every value at once.
        val stored = TestServer.backend.stored("tzgg").last().asJsonObject
        assertEquals(listOf("塔吊安全专题会", "H", "DQ", "3号会议室", "p1"),
            listOf("title", "type", "meetType", "position", "projectId").map { stored[it].asString })
        assertTrue(stored["aboutPerson"].asString.split(",").contains("u2"))
        val appendix = stored["appendix"].asJsonArray.map { it.asJsonObject }
        // Attachments keep the order photo then file. The file's stored URL is read back to check
        // that the upload kept its bytes.
        assertEquals(listOf(photos.getPhotoList()[0].photoName, agenda.name), appendix.map { it["fileName"].asString })
        assertArrayEquals(agenda.readBytes(), URL(appendix.last()["fileUrl"].asString).readBytes())
        // the other member of p1 gets it in the message tab
        assertTrue(TestServer.backend.stored("userMessages").map { it.asJsonObject }
            .any { it["userId"].asString == "u2" && it["messageSourceId"] == stored["id"] && it["messageSource"].asString == "HY" })
    }

    @Test
    fun noticeIsStoredUnderThePickedProject() {
        val tab = messageTab()
        tab.requireView().findViewById<View>(R.id.announce_rl_message_f).performClick()
        val notices = opened(tab.requireActivity(), NoticeListActivity::class.java)
        notices.findViewById<View>(R.id.right_iv).performClick()
        val add = opened(notices, AddNoticeActivity::class.java)
        add.findViewById<View>(R.id.project_tv_add_notice_a).performClick()
        val projects = opened(add, RelationProjectActivity::class.java)
        // The related-project list has two entries. Picking row 1 must store the notice under p2
        // instead of the signed-in p1.
        TestServer.settle { list(projects).adapter!!.itemCount == 2 }
        row(list(projects), 1).findViewById<View>(R.id.name_cb_select_user_i).performClick()
        projects.findViewById<View>(R.id.right_iv).performClick()
        add.findViewById<EditText>(R.id.title_et_add_notice_a).setText("停水通知")
        add.findViewById<EditText>(R.id.content_et_add_notice_a).setText("明日停水一天")
        add.findViewById<View>(R.id.send_bt_add_notice_a).performClick()
        TestServer.idleUntil { add.isFinishing }
        assertEquals("p2", TestServer.backend.stored("tzgg").last().asJsonObject["projectId"].asString)
    }

    @Test
    fun publisherDeletesOwnNotice() {
        val tab = messageTab()
        tab.requireView().findViewById<View>(R.id.announce_rl_message_f).performClick()
        val notices = opened(tab.requireActivity(), NoticeListActivity::class.java)
        TestServer.settle { list(notices).adapter!!.itemCount >= 2 }
        val count = list(notices).adapter!!.itemCount
        // Notice n1 is found by its title. u1 published it, so the details screen shows the read
        // count and a delete button.
        rowStarting(list(notices), R.id.title_tv_notice_i, "关于五一期间停工安排的通知").performClick()
        val details = opened(notices, NoticeDetailsActivity::class.java)
        // the publisher sees who has read it
        assertEquals("查看情况：1人已查看", text(details.window.decorView, R.id.see_person_tv_notice_details_a))
        details.findViewById<View>(R.id.right_iv).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // showedToast looks through every toast shown, not only the latest, so the wait ends even
        // if another toast follows.
        TestServer.settle { ShadowToast.showedToast("删除成功!") }

        // Deleting removes the notice and every userMessages entry pointing at it. The list
        // screen, still open beneath, drops one row.
        assertNull(notice("n1"))
        assertFalse(TestServer.backend.stored("userMessages").any { it.asJsonObject["messageSourceId"].asString == "n1" })
        assertTrue(details.isFinishing)
        assertEquals(count - 1, list(notices).adapter!!.itemCount)
    }

    @Test
    fun systemMessagesOpen() {
        val tab = messageTab()
        tab.requireView().findViewById<View>(R.id.notice_rl_message_f).performClick()
        // The system-message entry is checked only for opening the right screen with its toolbar
        // title.
        val screen = opened(tab.requireActivity(), SystemMessageActivity::class.java)
        assertEquals("系统消息", text(screen.window.decorView, R.id.title_tv_toolbar))
    }

    @Test
    fun chatMessageOpensTheMessageTab() {
        // The controller is kept so the activity can be paused and resumed later; the tab switch
        // shows on resume.
        val main = MainScreen.start()
        val app = RuntimeEnvironment.getApplication()
        // An explicit intent reaches ChatMessageReceiver without any filter. The receiver starts
        // MainActivity from the application context, and Android requires FLAG_ACTIVITY_NEW_TASK
        // for that.
        app.sendBroadcast(Intent(app, ChatMessageReceiver::class.java))
        shadowOf(Looper.getMainLooper()).idle()

        val started = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        // The started intent is not built into a new activity. Instead the existing one is paused
        // and resumed, after which it must show the message tab with isHaveChatMessage cleared.
        main.pause().resume()
        assertEquals(R.id.navigation_message, main.get().findViewById<BottomNavigationView>(R.id.navigation_main_a).selectedItemId)
        assertFalse(UserConstants.isHaveChatMessage)
    }
}
