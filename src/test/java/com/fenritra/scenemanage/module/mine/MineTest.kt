/*
 * Covers the mine tab of MainActivity and the screens it leads to: profile refresh, the person
 * center, the SMS-checked password change, feedback and drafts. Each test signs in through
 * MainScreen.start, clicks through real views and builds each started activity from the intent the
 * previous screen queued. Checks read both the UI and the records in TestServer.backend's users
 * and feedbacks collections. Drafts are written straight into MyDraftPresenter's cache under
 * draft_publish_u1, the key the drafts screen lists from.
 */
package com.fenritra.scenemanage.module.mine

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.fenritra.scenemanage.AppTest
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.TestServer
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.model.Condition
import com.fenritra.scenemanage.model.Log
import com.fenritra.scenemanage.model.SceneContent
import com.fenritra.scenemanage.module.homepage.condition.AddConditionActivity
import com.fenritra.scenemanage.module.login.CheckoutMessageActivity
import com.fenritra.scenemanage.module.login.LoginActivity
import com.fenritra.scenemanage.module.main.MainScreen
import com.fenritra.scenemanage.utils.constants.UserConstants
import com.garlerix.libutils.common.CommonUtils
import com.garlerix.libutils.common.SPUtils
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MineTest : AppTest() {

    @Before
    fun clearScreens() {
        // Closes activities left open by earlier tests, so stale screens cannot take this test's
        // clicks or started intents.
        AppManager.getAppManager().finishAllActivity()
    }

    private fun mineTab(): MineFragment {
        // Each call starts a fresh MainActivity. The idle after the tab click commits the fragment
        // change before the single MineFragment is fetched.
        val main = MainScreen.start().get()
        main.findViewById<View>(R.id.navigation_my).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return main.supportFragmentManager.fragments.single { it is MineFragment } as MineFragment
    }

    /** Clicks [id] on [tab] and builds the screen it starts. */
    private fun <T : Activity> open(tab: MineFragment, id: Int, type: Class<T>): T {
        // The click comes first and the intent is read after, so opened fails when the click
        // starts nothing.
        tab.requireView().findViewById<View>(id).performClick()
        return opened(tab.requireActivity(), type)
    }

    private fun <T : Activity> opened(from: Activity, type: Class<T>): T {
        // Takes the next queued intent, checks its target class, and then builds and resumes that
        // activity through setup.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun text(screen: Activity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    /**
     * Finds u1 or another user by userId among the backend's users; first throws when none
     * matches.
     */
    private fun user(id: String) = TestServer.backend.stored("users").map { it.asJsonObject }.first { it["userId"].asString == id }

    @Test
    fun mineTabRefreshesMyProfile() {
        // The first start gives a signed-in context. The name and phone are then overwritten, so
        // only a new profile fetch by the mine tab can restore them.
        MainScreen.start()
        val context = MyApplication.getContext()
        SPUtils.put(context, "name", "旧名字")
        SPUtils.put(context, "phone", "")
        UserConstants.personInfo = false
        val tab = mineTab()
        val name = tab.requireView().findViewById<TextView>(R.id.name_tv_mine_fragment)
        TestServer.settle { name.text.toString() == "王建国" }
        assertEquals("王建国", name.text.toString())
        // The phone in preferences must equal u1's backend record, so the refresh writes the
        // profile back to preferences, not only to the label.
        assertEquals(user("u1")["phone"].asString, SPUtils.get(context, "phone", ""))
    }

    @Test
    fun personCenterShowsMeAndLeadsToTheSmsChecks() {
        // The head image opens the person center. The account label shows admin, the account
        // MainScreen.start signs in with by default.
        val center = open(mineTab(), R.id.head_iv_mine_fragment, PersonCenterActivity::class.java)
        assertEquals("王建国", text(center, R.id.name_tv_person_center_a))
        assertEquals("帐号：admin", text(center, R.id.account_tv_person_center_a))
        assertEquals("手机：" + user("u1")["phone"].asString, text(center, R.id.phone_tv_person_center_a))
        center.findViewById<View>(R.id.change_phone_tv_person_center_a).performClick()
        // Both SMS checks start the same kind of screen and differ only in the type extra. Each
        // intent is read but not built.
        assertEquals("checkoutPhoneNumber", shadowOf(center).nextStartedActivity.getStringExtra("type"))
        center.findViewById<View>(R.id.change_password_tv_person_center_a).performClick()
        assertEquals("changePassword", shadowOf(center).nextStartedActivity.getStringExtra("type"))
    }

    @Test
    fun passwordIsChangedAfterTheSmsCheckAndLogsOut() {
        // The stored password is saved first and put back in finally, so u1's record is restored
        // even when an assertion fails.
        val saved = user("u1")["password"].asString
        try {
            val center = open(mineTab(), R.id.user_rl_mine_fragment, PersonCenterActivity::class.java)
            center.findViewById<View>(R.id.change_password_tv_person_center_a).performClick()
            val check = opened(center, CheckoutMessageActivity::class.java)
            val phone = check.findViewById<EditText>(R.id.phone_et_checkout_message_a).text.toString()
            val send = check.findViewById<View>(R.id.send_message_tv_checkout_message_a)
            send.performClick()
            // the countdown starts once the code is sent
            TestServer.settle { !send.hasOnClickListeners() }
            // The code is taken from the backend's record of the last SMS sent to the phone shown
            // on screen.
            check.findViewById<EditText>(R.id.message_et_checkout_message_a).setText(TestServer.backend.lastSmsCode(phone))
            check.findViewById<View>(R.id.sure_bt_checkout_message_a).performClick()
            // peekNextStartedActivity leaves the intent in the queue, so opened can still take it
            // on the next line.
            TestServer.settle { shadowOf(check).peekNextStartedActivity() != null }
            val screen = opened(check, UpdatePasswordActivity::class.java)

            // a confirmation that differs sends nothing
            screen.findViewById<EditText>(R.id.new_password_et_update_password).setText("654321")
            screen.findViewById<EditText>(R.id.sure_password_et_update_password).setText("654320")
            screen.findViewById<View>(R.id.sure_bt_et_update_password).performClick()
            // A mismatch is caught on the screen itself: the toast shows at once, without a
            // settle, and nothing is sent.
            assertEquals("新密码和确认密码不一致，请重新输入!", ShadowToast.getTextOfLatestToast())
            screen.findViewById<EditText>(R.id.sure_password_et_update_password).setText("654321")
            screen.findViewById<View>(R.id.sure_bt_et_update_password).performClick()
            TestServer.settle { ShadowToast.showedToast("修改密码成功!") }

            // The backend keeps CommonUtils.hashKeyForDisk of the new text, so 654321 is compared
            // in that hashed form.
            assertEquals(CommonUtils.hashKeyForDisk("654321"), user("u1")["password"].asString)
            assertEquals(LoginActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
            // A successful change logs out: LoginActivity is started and login is stored as the
            // string false.
            assertEquals("false", SPUtils.get(screen, "login", ""))
        } finally {
            // Restores the password while holding the backend's lock, so the change is serialised
            // with any other code that locks it.
            synchronized(TestServer.backend) { user("u1").addProperty("password", saved) }
        }
    }

    @Test
    fun feedbackIsSent() {
        val screen = open(mineTab(), R.id.feedback_tv_mine_fragment, FeedbackActivity::class.java)
        // The count is taken before sending, so the check is relative to whatever feedbacks
        // already held.
        val count = TestServer.backend.stored("feedbacks").size()
        // Sending with an empty field is refused with a toast and stores nothing, as the later
        // count shows.
        screen.findViewById<View>(R.id.send_bt_feedback_a).performClick()
        assertEquals("反馈内容不能为空!", ShadowToast.getTextOfLatestToast())
        // The text has spaces at both ends; the stored content must be the trimmed text.
        screen.findViewById<EditText>(R.id.suggest_et_feedback_a).setText("  希望增加离线填报  ")
        screen.findViewById<View>(R.id.send_bt_feedback_a).performClick()
        TestServer.settle { screen.isFinishing }

        assertEquals("反馈成功，感谢您的参与！", ShadowToast.getTextOfLatestToast())
        val stored = TestServer.backend.stored("feedbacks")
        assertEquals(count + 1, stored.size())
        assertEquals("希望增加离线填报", stored.last().asJsonObject["content"].asString)
        assertEquals("u1", stored.last().asJsonObject["userId"].asString)
    }

    @Test
    fun draftsOpenAndAreDeleted() {
        val tab = mineTab()
        // what AddConditionActivity and AddLogActivity leave when a user saves a draft
        val drafts = arrayListOf<SceneContent>(
            Condition().apply { module = "现场工况"; type = "AQ"; title = "临边防护"; username = "王建国" },
            Log().apply { module = "项目日志"; type = "SG"; title = "施工日志"; username = "王建国" })
        // The drafts are written through one MyDraftPresenter and read back through another, so
        // the cache is not tied to a presenter instance.
        MyDraftPresenter().setCache("draft_publish_u1", drafts)
        val screen = open(tab, R.id.draft_tv_mine_fragment, MyDraftActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.data_rv_list_a)
        TestServer.settle { list.adapter!!.itemCount == 2 }
        // Tapping the Condition draft opens AddConditionActivity with the draft passed as the
        // serializable extra condition.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val edit = shadowOf(screen).nextStartedActivity
        assertEquals(AddConditionActivity::class.java.name, edit.component!!.className)
        assertEquals("临边防护", (edit.getSerializableExtra("condition") as Condition).title)

        // Row 1 is scrolled into view and laid out before its holder is fetched; without that, the
        // holder may be null.
        list.scrollToPosition(1)
        shadowOf(Looper.getMainLooper()).idle()
        // A long press asks for confirmation. OK removes the draft from the list and from the
        // cache.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performLongClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, list.adapter!!.itemCount)
        @Suppress("UNCHECKED_CAST")
        val left = MyDraftPresenter().getCache("draft_publish_u1") as List<SceneContent>
        assertEquals(listOf("临边防护"), left.map { it.title })
    }
}
