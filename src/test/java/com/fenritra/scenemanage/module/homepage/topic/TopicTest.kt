/*
 * Runs two full topic flows from the home screen against TestServer. The first test opens the
 * discussion entry of the home grid and writes a topic with two gallery photos, the first one
 * annotated in BrushesActivity, plus a local PDF. After sending, it checks the stored record,
 * checks each uploaded object against its metadata and URL, and checks that the list's top row is
 * the new topic. The second test opens a feed topic, checks its replies, photo viewer and file
 * download, then deletes it and checks that neither the topic nor its replies are still stored.
 * Each test calls Gallery.setUp before anything else.
 */
package com.fenritra.scenemanage.module.homepage.topic

import android.content.Intent
import android.os.Environment
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.GridView
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenritra.scenemanage.AppTest
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.TestServer
import com.fenritra.scenemanage.model.Appendix
import com.fenritra.scenemanage.model.Comment
import com.fenritra.scenemanage.module.common.Gallery
import com.fenritra.scenemanage.module.common.file.SelectFileActivity
import com.fenritra.scenemanage.module.common.list.ModuleListActivity
import com.fenritra.scenemanage.module.main.MainScreen
import com.fenritra.scenemanage.oss.OssClientConstant
import com.fenritra.scenemanage.utils.constants.DownloadConstants
import com.fenritra.scenemanage.view.AddImageView
import com.fenritra.scenemanage.view.ImageShowDialog
import com.fenritra.scenemanage.view.ShowPhotoView
import com.fenritra.scenemanage.view.brushes.BrushesActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class TopicTest : AppTest() {

    /**
     * GridView has no click-by-index, so this builds the cell view from the adapter and passes the
     * index as both the position and the id.
     */
    private fun GridView.click(i: Int) = performItemClick(adapter.getView(i, null, this), i, i.toLong())

    @Test
    fun topicWithTwoPhotosOneAnnotatedAndAFileIsPublished() {
        Gallery.setUp()
        // The two photo sizes decide which one is compressed, as the folder check after picking
        // shows.
        Gallery.photo("site1.jpg", 640, 480)
        Gallery.photo("site2.jpg", 64, 48)
        // The file is written at the top of external storage, where the file picker finds it by
        // name; its bytes are compared with the uploaded copy at the end.
        val plan = File(Environment.getExternalStorageDirectory(), "防水方案.pdf").apply { writeText("防水做法") }

        // Home grid 问题讨论 -> the topic list -> add
        val main = MainScreen.start().get()
        val feed = MainScreen.feed(main)
        Gallery.layOut(feed)
        val grid = feed.findViewById<GridView>(R.id.module_gv_scene_f)
        // The cell is found by its ItemText label rather than by a fixed index, so the grid's
        // order does not matter.
        grid.click((0 until grid.adapter.count).first { (grid.adapter.getItem(it) as Map<*, *>)["ItemText"] == "问题讨论" })
        val list = Gallery.next(main, ModuleListActivity::class.java)
        // Lets the list finish loading before the add button is tapped.
        Gallery.settle()
        list.findViewById<View>(R.id.right_iv).performClick()
        val add = Gallery.next(list, AddTopicActivity::class.java)
        add.findViewById<EditText>(R.id.title_et_add_topic_a).setText("基坑排水方案")
        add.findViewById<EditText>(R.id.content_et_add_topic_a).setText("请确认集水井位置")

        // Two photos from the picker, the first annotated: viewer -> paint -> draw -> save
        val photos = add.findViewById<AddImageView>(R.id.add_image_view_add_topic_a)
        // Tapping the first cell opens the picker, and pick answers it by choosing gallery items 0
        // and 1.
        photos.click(0)
        Gallery.pick(add, 0, 1)
        Gallery.settle { photos.getPhotoList().size == 2 }
        // Luban compresses the large photo into ADD_PHOTO_LOCATION and leaves the small one (under 100 KB) as it is
        assertEquals(listOf(DownloadConstants.ADD_PHOTO_LOCATION, add.cacheDir.path), photos.getPhotoList().map { File(it.localPath).parent })
        // Cell 1 holds photoList[0], the photo that is checked as annotated below. The centre
        // image of its viewer dialog opens the painter.
        photos.click(1)
        (ShadowDialog.getLatestDialog() as ImageShowDialog).centerIv.performClick()
        val brushes = Gallery.next(add, BrushesActivity::class.java)
        // a stroke where the finger lands on the drawing area of the default screen
        val at = IntArray(2).also { brushes.findViewById<View>(R.id.brushes_view_brushes_a).getLocationInWindow(it) }
        val t = SystemClock.uptimeMillis()
        // Down, move and up along y = top + x from x = 20 to 140 make one stroke. All three events
        // share the down time t.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 20f, MotionEvent.ACTION_MOVE to 80f, MotionEvent.ACTION_UP to 140f)) {
            brushes.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, at[1] + x, 0))
        }
        brushes.findViewById<View>(R.id.right_iv).performClick()
        // Saving asks for confirmation; once it is accepted, brushesPath names the written copy.
        Gallery.confirm()
        val annotated = File(photos.getPhotoList()[0].brushesPath)
        // The annotated copy sits in ADD_PHOTO_LOCATION, named after the photo with a copy_
        // prefix.
        assertEquals(File(DownloadConstants.ADD_PHOTO_LOCATION, "copy_" + photos.getPhotoList()[0].photoName), annotated)
        assertTrue(annotated.length() > 0)

        // A local file
        add.findViewById<View>(R.id.add_file_rl_add_file_v).performClick()
        val files = Gallery.next(add, SelectFileActivity::class.java)
        val rows = files.findViewById<ListView>(R.id.select_file_lv_select_file_a)
        // The row is found by the plan's file name, so other files on storage do not shift it.
        val row = (0 until rows.adapter.count).first { (rows.adapter.getItem(it) as File).name == plan.name }
        // The checkbox inside a newly built row view selects the file; the right toolbar button
        // then hands the selection back to the add screen.
        Gallery.find(rows.adapter.getView(row, null, rows), CheckBox::class.java)!!.performClick()
        files.findViewById<View>(R.id.right_iv).performClick()

        add.findViewById<View>(R.id.send_bt_add_topic_a).performClick()
        // Uploads and the post are given up to 20000 ms; the add screen finishing marks the end of
        // the send.
        TestServer.idleUntil(20000) { add.isFinishing }
        // The last stored topic is the one just sent.
        val stored = TestServer.backend.stored("topics").last().asJsonObject
        assertEquals("基坑排水方案", stored["title"].asString)
        val appendix = stored["appendix"].asJsonArray.map { it.asJsonObject }
        // The expected appendix order is the two photos, then the annotated copy, then the file.
        assertEquals(listOf(photos.getPhotoList()[0].photoName, photos.getPhotoList()[1].photoName, annotated.name, plan.name),
            appendix.map { it["fileName"].asString })
        for (a in appendix) {
            // Each appendix entry must match the object at its filePath in the bucket: the size
            // must equal fileSize and the bytes must equal what fileUrl serves.
            val obj = TestServer.backend.oss.get(OssClientConstant.buketName, a["filePath"].asString)
            assertEquals(a["fileSize"].asString.toInt(), obj.data().size)
            assertArrayEquals(obj.data(), URL(a["fileUrl"].asString).readBytes())
        }
        // The last entry is the PDF, and its served bytes must equal the local file.
        assertArrayEquals(plan.readBytes(), URL(appendix.last()["fileUrl"].asString).readBytes())

        // The list reloads with the new topic on top
        Gallery.settle()
        val rv = list.findViewById<RecyclerView>(R.id.data_rv_list_a)
        assertTrue(Gallery.texts(Gallery.rows(rv, "基坑排水方案").single()).contains(stored["title"].asString))
        // Adapter position 0 shows that the new topic is first.
        assertEquals(0, rv.getChildAdapterPosition(Gallery.rows(rv, "基坑排水方案").single()))
    }

    @Test
    fun feedTopicOpensByIdWithRepliesAndPhotoViewerAndIsDeleted() {
        Gallery.setUp()
        val main = MainScreen.start().get()
        // The feed row is found by its title text, and exactly one row must match.
        Gallery.rows(MainScreen.feed(main), "地下室防水做法讨论").single().performClick()
        val details = Gallery.next(main, TopicDetailsActivity::class.java)
        // The replies load after the screen opens, so the test waits until both are in the
        // adapter.
        Gallery.settle { details.findViewById<ListView>(R.id.comment_lv_topic_details_a).adapter?.count == 2 }
        assertEquals("请各方确认外墙防水卷材做法", details.findViewById<TextView>(R.id.content_tv_topic_details_a).text.toString())
        val replies = details.findViewById<ListView>(R.id.comment_lv_topic_details_a)
        assertEquals(listOf("同意，注意阴阳角附加层", "建议采用双层SBS卷材"), (0..1).map { (replies.adapter.getItem(it) as Comment).content })

        // The photo opens in the viewer
        val photos = details.findViewById<ShowPhotoView>(R.id.show_photo_gv_topic_details_a)
        // The first photo opens an ImageShowDialog. It is dismissed so that the latest dialog
        // later on is the one from the download.
        photos.performItemClick(photos.adapter.getView(0, null, photos), 0, 0)
        assertTrue((ShadowDialog.getLatestDialog() as ImageShowDialog).isShowing)
        ShadowDialog.getLatestDialog().dismiss()

        // The attached file is downloaded (progress dialog) and opened
        val files = details.findViewById<ListView>(R.id.show_file_lv_topic_details_a)
        assertEquals("防水做法说明.pdf", (files.adapter.getItem(0) as Appendix).fileName)
        files.performItemClick(files.adapter.getView(0, null, files), 0, 0)
        // The download is confirmed first; a progress dialog with progress_tv then shows.
        Gallery.confirm()
        assertTrue(Gallery.texts(ShadowDialog.getLatestDialog().findViewById(R.id.progress_tv)).isNotEmpty())
        var opened: Intent? = null
        // The download gets up to 10000 ms. Each pass takes one started intent until the view
        // intent appears.
        TestServer.idleUntil(10000) { opened = shadowOf(details).nextStartedActivity; opened != null }
        val saved = File(DownloadConstants.DOWNLOAD_LOCATION, "防水做法说明.pdf")
        // The saved file must equal, byte for byte, the file the server holds under stubs/backend
        // for this attachment.
        assertArrayEquals(File("stubs/backend/files/topic/f1_2.pdf").readBytes(), saved.readBytes())
        assertEquals(Intent.ACTION_VIEW, opened!!.action)

        details.findViewById<View>(R.id.right_iv).performClick()
        // Delete is picked from the toolbar menu and then confirmed.
        Gallery.menu("删除")
        Gallery.confirm()
        TestServer.idleUntil { details.isFinishing }
        assertNull(TestServer.backend.stored("topics").firstOrNull { it.asJsonObject["id"].asString == "f1" })
        // Deleting a topic also removes its stored replies.
        assertTrue(TestServer.backend.stored("topicReplies").none { it.asJsonObject["topicId"].asString == "f1" })
    }
}
