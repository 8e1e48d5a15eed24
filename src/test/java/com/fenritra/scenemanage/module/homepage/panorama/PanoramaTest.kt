/*
 * Robolectric tests of panoramas and their comments. PanoramaActivity loads a page from the
 * backend's file path into a WebView, and choosing a version goes through VersionChangeActivity
 * for a result. Comment tests compare the comment list with the backend's panoramaTopics for pn2.
 * They also open a comment, reply to it and delete it, and post a new comment with a photo and a
 * reminded user. Posted data is checked in the backend's panoramaTopics and panoramaTopicReplies
 * collections and, for the photo, against the OSS object and its URL.
 */
package com.fenritra.scenemanage.module.homepage.panorama

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.TestServer
import com.fenritra.scenemanage.model.Panorama
import com.fenritra.scenemanage.module.common.Gallery
import com.fenritra.scenemanage.module.common.user.SelectUserActivity
import com.fenritra.scenemanage.module.homepage.RecordTest
import com.fenritra.scenemanage.module.homepage.check.row
import com.fenritra.scenemanage.oss.OssClientConstant
import com.fenritra.scenemanage.view.AddImageView
import com.google.gson.JsonObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class PanoramaTest : RecordTest() {

    /**
     * The page URL swaps the api segment of the backend base URL for the panorama folder, so a
     * base ending in "cpmi-api/" gives ".../file/panorama/p1-2025-05.html" for name "p1-2025-05".
     */
    private fun page(name: String) = TestServer.backend.baseUrl().replace("cpmi-api/", "file/panorama/$name.html")

    /**
     * The panorama WebView is the first child of ly_panorama_a, and its shadow records the last
     * URL loaded.
     */
    private fun PanoramaActivity.url() = shadowOf(findViewById<LinearLayout>(R.id.ly_panorama_a).getChildAt(0) as WebView).lastLoadedUrl

    private fun RecyclerView.texts(id: Int) = (0 until adapter!!.itemCount).map { row(it).findViewById<TextView>(id).text.toString() }

    /** The comment list of panorama pn2 (1号楼 外立面完成), as its comment icon opens it. */
    private fun comments(): PanoramaCommentActivity =
        open(PanoramaCommentActivity::class.java, Intent().putExtra("panorama", Panorama().apply { panoramaId = "pn2" }))

    @Test
    fun latestPanoramaIsShownAndAnotherVersionIsChosen() {
        signIn("u1", "admin", "p1", "pu1", "JS")
        val screen = open(PanoramaActivity::class.java, Intent())
        // The URL is null until the screen has fetched the latest panorama and loaded its page.
        settle { screen.url() != null }
        assertEquals(page("p1-2025-05"), screen.url())
        // The loaded page is fetched from the test server to check that it is the latest version's
        // page.
        assertTrue(URL(screen.url()).readText().contains("1号楼 外立面完成"))
        click(screen, R.id.right_iv)
        // The version screen is started for a result, so it is built from that same intent.
        val asked = shadowOf(screen).nextStartedActivityForResult
        val versions = open(VersionChangeActivity::class.java, asked.intent)
        val rows = versions.findViewById<RecyclerView>(R.id.data_rv_list_a)
        settle { rows.adapter!!.itemCount == 2 }
        assertEquals(listOf("1号楼 外立面完成", "1号楼 主体封顶"), rows.texts(R.id.name_tv_version_change_i))
        rows.row(1).performClick()
        // The activities are built separately, so the version screen's result is delivered to the
        // panorama screen by hand.
        shadowOf(screen).receiveResult(asked.intent, shadowOf(versions).resultCode, shadowOf(versions).resultIntent)
        assertEquals(page("p1-2025-03"), screen.url())
        // its comments are the chosen version's
        click(screen, R.id.center_iv)
        assertEquals("pn1", (shadowOf(screen).nextStartedActivity.getSerializableExtra("panorama") as Panorama).panoramaId)
    }

    @Test
    fun commentsOfAPanoramaAreListedNewestFirstWithRepliesAndReminders() {
        signIn("u1", "admin", "p1", "pu1", "JS")
        val rows = comments().findViewById<RecyclerView>(R.id.data_rv_list_a)
        // The expected list comes from the backend's own pn2 topics, so comments added by other
        // tests are still matched.
        val pn2 = TestServer.backend.stored("panoramaTopics").map { it as JsonObject }.filter { it["panoramaId"].asString == "pn2" }
        settle { rows.adapter!!.itemCount == pn2.size }
        val texts = rows.texts(R.id.content_tv_panorama_comment_i)
        // Sorting the time strings in descending order gives newest first, because the "yyyy-MM-dd
        // HH:mm:ss" form sorts lexicographically in time order.
        assertEquals(pn2.sortedByDescending { it["time"].asString }.map { it["content"].asString }, texts)
        // 张三's comment reminds this user and has one reply
        val row = rows.row(texts.indexOf("东立面空调板位置与效果图不符"))
        assertEquals("张三", row.findViewById<TextView>(R.id.username_tv_panorama_comment_i).text.toString())
        assertEquals("1", row.findViewById<TextView>(R.id.reply_tv_panorama_comment_i).text.toString())
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.about_me_tv_panorama_comment_i).visibility)
    }

    @Test
    fun ownCommentIsOpenedRepliedToAndDeleted() {
        signIn("u1", "admin", "p1", "pu1", "JS")
        // nanoTime makes the id unique, so this entry cannot collide with topics left by earlier
        // runs.
        val id = "own-" + System.nanoTime()
        TestServer.backend.stored("panoramaTopics").add(JsonObject().apply {
            // A time in 2030 sorts this comment above every seeded one, which puts it at row 0.
            // aboutPerson u2 is the user it reminds.
            for ((k, v) in listOf("id" to id, "panoramaId" to "pn2", "projectId" to "p1", "userId" to "u1", "time" to "2030-01-01 08:00:00", "content" to "幕墙分格线需对齐", "aboutPerson" to "u2")) addProperty(k, v)
        })
        val list = comments()
        val rows = list.findViewById<RecyclerView>(R.id.data_rv_list_a)
        settle { rows.adapter!!.itemCount > 0 }
        rows.row(0).performClick()
        val details = next(list, PanoramaDetailsActivity::class.java)
        assertEquals("幕墙分格线需对齐", text(details, R.id.content_tv_panorama_details_a))
        // The reminded user is shown by name, not by id.
        assertEquals("提醒：张三", text(details, R.id.about_tv_panorama_details_a))
        type(details, R.id.comment_et_panorama_details_a, "已与幕墙单位确认")
        click(details, R.id.send_iv_panorama_details_a)
        // The reply list of the new comment must hold exactly the reply just sent.
        settle { lines(details, R.id.comment_lv_panorama_details_a, R.id.content_tv_comment_i) == listOf("已与幕墙单位确认") }
        assertEquals("u1", stored("panoramaTopicReplies", "topicId", id)!!["userId"].asString)
        click(details, R.id.right_iv)
        confirm()
        // Confirming the delete finishes the details screen.
        settle { details.isFinishing }
        assertNull(stored("panoramaTopics", "id", id))
        // The comment list, still open underneath, no longer shows the deleted comment.
        assertTrue(rows.texts(R.id.content_tv_panorama_comment_i).none { it == "幕墙分格线需对齐" })
    }

    @Test
    fun commentWithAPhotoAndARemindedUserIsPosted() {
        Gallery.setUp()
        val list = comments()
        click(list, R.id.right_iv)
        val add = next(list, AddPanoramaCommentActivity::class.java)
        add.findViewById<EditText>(R.id.content_et_add_comment_a).setText("外墙涂料色差明显")
        val photos = add.findViewById<AddImageView>(R.id.add_image_view)
        // A 64x48 photo is put in the gallery. Clicking the first cell of the image grid opens the
        // picker, and Gallery.pick selects item 0.
        Gallery.photo("pano1.jpg", 64, 48)
        photos.performItemClick(photos.adapter.getView(0, null, photos), 0, 0)
        Gallery.pick(add, 0)
        settle { photos.getPhotoList().size == 1 }
        // remind 张三 (group 第一施工公司)
        click(add, R.id.about_tv_add_comment_a)
        val users = next(add, SelectUserActivity::class.java)
        val groups = users.findViewById<ExpandableListView>(R.id.select_user_ev_select_user_a)
        settle { groups.expandableListAdapter != null }
        // The check box of child 0 in group 1 of the user tree is ticked.
        groups.expandableListAdapter.getChildView(1, 0, false, null, groups).findViewById<CheckBox>(R.id.name_cb_select_user_i).performClick()
        click(users, R.id.sure_tv_select_user_a)
        // The label lists each chosen user prefixed with "@".
        assertEquals("提醒@：@张三", text(add, R.id.about_tv_add_comment_a))
        click(add, R.id.send_bt_add_comment_a)
        // The add screen finishes only after the photo upload and the post are done, hence the
        // 20000 limit.
        settle(20000) { add.isFinishing }
        val c = stored("panoramaTopics", "content", "外墙涂料色差明显")!!
        assertEquals(listOf("pn2", "u1", "u2"), listOf("panoramaId", "userId", "aboutPerson").map { c[it].asString })
        val photo = c["appendix"].asJsonArray.single().asJsonObject
        assertEquals(photos.getPhotoList()[0].photoName, photo["fileName"].asString)
        // The bytes served at fileUrl must equal the bytes stored in OSS under filePath.
        assertArrayEquals(TestServer.backend.oss.get(OssClientConstant.buketName, photo["filePath"].asString).data(), URL(photo["fileUrl"].asString).readBytes())
        // the list reloads with it on top
        val rows = list.findViewById<RecyclerView>(R.id.data_rv_list_a)
        settle { rows.adapter!!.itemCount > 0 && rows.texts(R.id.content_tv_panorama_comment_i)[0] == "外墙涂料色差明显" }
        // The new top row reports one photo.
        assertEquals("1", rows.row(0).findViewById<TextView>(R.id.photo_tv_panorama_comment_i).text.toString())
    }
}
