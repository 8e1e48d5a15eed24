/*
 * Runs the comment flow end to end under Robolectric against the seeded backend. Each test opens a
 * details screen by id and waits for it to load. It then calls comment, which goes through the
 * details menu to AddCommentActivity, may attach a gallery photo or tick a user to remind, and
 * sends. The checks then read the details screen's list or counter, the backend's stored
 * collections and, for a photo, the OSS bytes. Gallery.setUp comes first in each test because it
 * signs in and registers the MediaStore provider that the picker queries.
 */
package com.fenritra.scenemanage.module.comment

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenritra.scenemanage.AppTest
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.TestServer
import com.fenritra.scenemanage.model.Comment
import com.fenritra.scenemanage.module.common.Gallery
import com.fenritra.scenemanage.module.common.user.SelectUserActivity
import com.fenritra.scenemanage.module.homepage.condition.ConditionDetailsActivity
import com.fenritra.scenemanage.module.homepage.topic.TopicDetailsActivity
import com.fenritra.scenemanage.module.main.MainScreen
import com.fenritra.scenemanage.app.MyApplication
import com.garlerix.libutils.common.SPUtils
import com.fenritra.scenemanage.oss.OssClientConstant
import com.fenritra.scenemanage.view.AddImageView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class CommentTest : AppTest() {

    /**
     * The details screens are started with type "getByIdType", the record id and project "p1",
     * which is the project Gallery.setUp signs in to.
     */
    private fun byId(id: String) = Intent().putExtra("type", "getByIdType").putExtra("id", id).putExtra("projectId", "p1")

    /** Opens "评论" from the details screen's menu and sends [text] (with the gallery photo when there is one, reminding 张三 when [remind]). */
    private fun comment(details: android.app.Activity, text: String, photo: Boolean, remind: Boolean = false) {
        // Each step needs the screen the step before it opened. right_iv shows the popup that
        // Gallery.menu reads, and the menu click starts the activity that Gallery.next checks is
        // AddCommentActivity and brings up.
        details.findViewById<View>(R.id.right_iv).performClick()
        Gallery.menu("评论")
        val add = Gallery.next(details, AddCommentActivity::class.java)
        add.findViewById<EditText>(R.id.content_et_add_comment_a).setText(text)
        if (photo) {
            val photos = add.findViewById<AddImageView>(R.id.add_image_view)
            // Clicking the grid's first cell starts the picker for a result. Gallery.pick then
            // selects gallery photo 0 and feeds the result back, and the settle waits until the
            // photo list holds exactly one entry.
            photos.performItemClick(photos.adapter.getView(0, null, photos), 0, 0)
            Gallery.pick(add, 0)
            Gallery.settle { photos.getPhotoList().size == 1 }
        }
        if (remind) {
            add.findViewById<View>(R.id.about_tv_add_comment_a).performClick()
            val users = Gallery.next(add, SelectUserActivity::class.java)
            val groups = users.findViewById<ExpandableListView>(R.id.select_user_ev_select_user_a)
            Gallery.settle { groups.expandableListAdapter != null }
            // Ticks child 0 of group 1 in the user list, then confirms; the test below expects
            // this to be u2.
            groups.expandableListAdapter.getChildView(1, 0, false, null, groups).findViewById<CheckBox>(R.id.name_cb_select_user_i).performClick()
            users.findViewById<View>(R.id.sure_tv_select_user_a).performClick()
        }
        add.findViewById<View>(R.id.send_bt_add_comment_a).performClick()
        // Sending is answered on io threads, so the looper runs for up to 15 s until the add
        // screen finishes. If it never finishes, the wait times out and the assertions that follow
        // fail.
        TestServer.idleUntil(15000) { add.isFinishing }
    }

    @Test
    fun commentWithAPhotoOnATopicShowsAmongItsReplies() {
        Gallery.setUp()
        Gallery.photo("附墙件.jpg", 80, 60)
        val details = Robolectric.buildActivity(TopicDetailsActivity::class.java, byId("t02")).setup().get()
        // The title shows that topic t02 has loaded before its menu is opened.
        Gallery.settle { details.findViewById<TextView>(R.id.title_tv_topic_details_a).text == "塔吊附墙件加固方案" }
        comment(details, "附墙件已复核", true)

        val replies = details.findViewById<ListView>(R.id.comment_lv_topic_details_a)
        // The settle waits for a count of exactly 1, so t02 is expected to start with no replies.
        Gallery.settle { replies.adapter.count == 1 }
        val reply = replies.adapter.getItem(0) as Comment
        assertEquals("附墙件已复核", reply.content)
        assertEquals("王建国", reply.username)
        val photo = reply.appendix!!.single()
        // The photo is checked both ways: the bytes the backend's OSS holds under filePath must
        // equal what fileUrl serves.
        assertArrayEquals(TestServer.backend.oss.get(OssClientConstant.buketName, photo.filePath).data(), URL(photo.fileUrl).readBytes())
        // The topic's author (u2) is told
        assertTrue(TestServer.backend.stored("userMessages").map { it.asJsonObject }.any {
            // A notice with source "WT" and the topic's id marks the message to the author.
            it["userId"].asString == "u2" && it["messageSource"].asString == "WT" && it["messageSourceId"].asString == "t02" })
    }

    @Test
    fun commentOnAConditionIsListedWithAllItsComments() {
        Gallery.setUp()
        MainScreen.start()
        // the home screen caches the user's rights (comment on conditions for JS)
        Gallery.settle { SPUtils.get(MyApplication.getContext(), "authority_u1_p1", "") != "" }
        val details = Robolectric.buildActivity(ConditionDetailsActivity::class.java, byId("xc2")).setup().get()
        val all = details.findViewById<TextView>(R.id.comment_tv_condition_details_a)
        // the comments, then the next step (which fills the operation menu)
        Gallery.settle { all.text.startsWith("查看评论") }
        // With a condition that never holds, this runs the clock 1.1 s ahead and then idles a full
        // 1000 ms, so the next step has time to fill the menu before right_iv is clicked.
        Gallery.settle(1000)
        comment(details, "渗水点已封堵", false, true)
        Gallery.settle { all.text == "查看评论(1条)" }
        assertEquals("查看评论(1条)", all.text.toString())
        val stored = TestServer.backend.stored("conditionProcesses").last().asJsonObject
        // The last stored condition process is read with three keys in order and compared as one
        // list: the target xc2, type "PL" and state "评论".
        assertEquals(listOf("xc2", "PL", "评论"), listOf("targetUid", "type", "state").map { stored[it].asString })
        // the reminded 张三 (u2) is told
        assertTrue(TestServer.backend.stored("userMessages").map { it.asJsonObject }.any {
            // Source "GK" with the condition's id marks the reminder.
            it["userId"].asString == "u2" && it["messageSource"].asString == "GK" && it["messageSourceId"].asString == "xc2" })

        all.performClick()
        val list = Gallery.next(details, CommentListActivity::class.java)
        // Gallery.rows lays the list out at 1080 x 6000 px so every row binds, then keeps the rows
        // whose texts include the comment; exactly one must match.
        assertEquals(1, Gallery.rows(list.findViewById<RecyclerView>(R.id.data_rv_list_a), "渗水点已封堵").size)
    }
}
