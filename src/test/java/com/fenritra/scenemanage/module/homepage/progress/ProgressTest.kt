/*
 * Robolectric tests of the photo-report module opened from the home grid. They cover the report
 * list, ProgressDetailActivity with its paged photos and edit and delete menu, and
 * AddProgressActivity for publishing and editing. Photos come from a gallery set up by the test
 * and are chosen in the real Matisse picker, whose result is fed back into the add screen. Each
 * save is then checked on the test backend: the stored report, its photo descriptions, and file
 * sizes that match the uploaded objects. Screens opened during a test are closed after it by
 * closeAll.
 */
package com.fenritra.scenemanage.module.homepage.progress

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.GridView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.fenritra.scenemanage.AppTest
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.TestServer
import com.fenritra.scenemanage.module.common.Gallery
import com.fenritra.scenemanage.module.common.list.ModuleListActivity
import com.fenritra.scenemanage.module.homepage.condition.build
import com.fenritra.scenemanage.module.homepage.condition.closeAll
import com.fenritra.scenemanage.module.homepage.condition.findAll
import com.fenritra.scenemanage.module.homepage.condition.next
import com.fenritra.scenemanage.module.homepage.condition.openFromHome
import com.fenritra.scenemanage.module.homepage.condition.operateMenu
import com.fenritra.scenemanage.module.homepage.condition.row
import com.fenritra.scenemanage.module.homepage.condition.settle
import com.fenritra.scenemanage.module.homepage.condition.stored
import com.fenritra.scenemanage.module.homepage.condition.text
import com.fenritra.scenemanage.module.homepage.condition.texts
import com.fenritra.scenemanage.oss.OssClientConstant
import com.zhihu.matisse.MatisseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProgressTest : AppTest() {

    @After
    fun close() = closeAll()

    private fun list(screen: ModuleListActivity) = screen.findViewById<RecyclerView>(R.id.data_rv_list_a)

    private fun reports(): ModuleListActivity {
        val screen = openFromHome("图文现场", ModuleListActivity::class.java)
        // Any row at all means the list has loaded. Tests then find reports by their text, not by
        // position.
        settle { list(screen).adapter!!.itemCount > 0 }
        return screen
    }

    private fun open(screen: ModuleListActivity, content: String): ProgressDetailActivity {
        // The row is found by the index of its content text. Text that is absent gives index -1,
        // which row is then asked for.
        list(screen).row(list(screen).texts(R.id.expandable_tv_scene_progress_i).indexOf(content)).performClick()
        return next(screen, ProgressDetailActivity::class.java)
    }

    /** Picks the gallery's photos [from] until its end in the picker the add screen opens. */
    private fun pick(add: AddProgressActivity, from: Int, count: Int) {
        // Row 0 of the describe list is the header that holds the add-photo button. Its click
        // starts the picker for a result.
        add.findViewById<RecyclerView>(R.id.describe_rv_add_progress_a).row(0).findViewById<View>(R.id.add_photo_rl_add_progress_a).performClick()
        val request = shadowOf(add).nextStartedActivityForResult
        val picker = build(MatisseActivity::class.java, request.intent)
        // single() expects the picker to have exactly one grid and one button, and fails
        // otherwise.
        val grid = picker.findViewById<View>(android.R.id.content).findAll(GridView::class.java).single()
        // Clicks gallery items from through from + count − 1. For example, pick(add, 2, 1) selects
        // only the third photo.
        for (i in from until from + count) grid.performItemClick(grid.adapter.getView(i, null, grid), i, i.toLong())
        picker.findViewById<View>(android.R.id.content).findAll(Button::class.java).single().performClick()
        // The picker's result code and intent are delivered back to the add screen as the answer
        // to its original request.
        shadowOf(add).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    /** The description field of photo row [i] (row 0 is the header). */
    private fun describe(add: AddProgressActivity, i: Int) =
        add.findViewById<RecyclerView>(R.id.describe_rv_add_progress_a).row(i + 1).findViewById<EditText>(R.id.content_tv_add_progress_i)

    @Test
    fun listsPhotoReportsAndPagesThroughOnesPhotos() {
        val screen = reports()
        // Every row's title is null, and the test names this condition photo reports only.
        assertTrue("photo reports only", list(screen).texts(R.id.title_tv_scene_i).all { it == null })
        val details = open(screen, "2号楼主体结构封顶，屋面构架施工中")
        assertEquals("1/3", text(details, R.id.photo_number_tv_progress_detail_a))
        assertEquals("2号楼主体结构封顶", text(details, R.id.expandable_tv_progress_detail_a))
        assertEquals("张三", text(details, R.id.name_tv_progress_detail_a))
        val pager = details.findViewById<ViewPager>(R.id.photo_view_progress_detail_a)
        // The pager is measured and laid out at 1080×1920 before paging, so its pages exist when
        // item 1 is selected.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        pager.layout(0, 0, 1080, 1920)
        pager.setCurrentItem(1, false)
        // The counter and the description follow the selected photo: item 1 shows 2/3 and that
        // photo's text.
        assertEquals("2/3", text(details, R.id.photo_number_tv_progress_detail_a))
        assertEquals("外架同步提升", text(details, R.id.expandable_tv_progress_detail_a))
    }

    @Test
    fun publishesAReportOfAtLeastThreeDescribedPhotos() {
        Gallery.setUp()
        for (i in 1..3) Gallery.photo("floor$i.jpg", 64, 48)
        val screen = reports()
        screen.findViewById<View>(R.id.right_iv).performClick()
        val add = next(screen, AddProgressActivity::class.java)
        add.findViewById<RecyclerView>(R.id.describe_rv_add_progress_a).row(0).findViewById<EditText>(R.id.content_et_add_progress_a).setText("3号楼标准层施工")
        // Only two photos are chosen first, so the first send is refused with the minimum-three
        // toast.
        pick(add, 0, 2)
        settle { add.photoRows() == 2 }
        add.findViewById<View>(R.id.send_bt_add_progress_a).performClick()
        assertEquals("图片不能少于3张!", ShadowToast.getTextOfLatestToast())

        pick(add, 2, 1)
        // The second pick adds to the rows already chosen, and the count grows from two to three.
        settle { add.photoRows() == 3 }
        for (i in 0..2) describe(add, i).setText("第${i + 1}层")
        add.findViewById<View>(R.id.send_bt_add_progress_a).performClick()
        // Waits up to 20000 for the add screen to finish, which happens once the upload and save
        // complete.
        TestServer.idleUntil(20000) { add.isFinishing }

        // The new report is the last entry in the backend's conditions store.
        val report = TestServer.backend.stored("conditions").map { it.asJsonObject }.last()
        assertEquals(listOf("JD", "3号楼标准层施工"), listOf(report["type"].asString, report["content"].asString))
        val files = report["appendix"].asJsonArray.map { it.asJsonObject }
        assertEquals(listOf("第1层", "第2层", "第3层"), files.map { it["fileDescribe"].asString })
        // Each file's recorded fileSize must equal the byte count of the object stored at its
        // filePath in the OSS bucket.
        for (f in files) assertEquals(f["fileSize"].asString.toInt(), TestServer.backend.oss.get(OssClientConstant.buketName, f["filePath"].asString).data().size)
        // Once the add screen closes, the list shows the new report first.
        settle { list(screen).texts(R.id.expandable_tv_scene_progress_i).first() == "3号楼标准层施工" }
        assertEquals("3号楼标准层施工", list(screen).texts(R.id.expandable_tv_scene_progress_i).first())
    }

    @Test
    fun paintsThePhotoSwipedTo() {
        Gallery.setUp()
        for (i in 1..3) Gallery.photo("wall$i.jpg", 64, 48)
        val screen = reports()
        screen.findViewById<View>(R.id.right_iv).performClick()
        val add = next(screen, AddProgressActivity::class.java)
        pick(add, 0, 3)
        settle { add.photoRows() == 3 }
        add.findViewById<RecyclerView>(R.id.describe_rv_add_progress_a).row(1).findViewById<View>(R.id.add_photo_iv_add_progress_i).performClick()
        val viewer = ShadowDialog.getLatestDialog()
        // The viewer opens on the tapped photo and is then moved to photo 2 before its right icon
        // is pressed.
        viewer.findViewById<ViewPager>(R.id.photo_vp_image_show_d).setCurrentItem(2, false)
        viewer.findViewById<View>(R.id.right_iv_image_show_d).performClick()
        // The position passed on is the photo swiped to, not the row that was tapped.
        assertEquals(2, shadowOf(add).nextStartedActivity.getIntExtra("position", -1))
    }

    @Test
    fun editsAReportItsPhotosAndTheirDescriptions() {
        Gallery.setUp()
        Gallery.photo("slab.jpg", 64, 48)
        val details = open(reports(), "地下车库顶板浇筑完成")
        operateMenu(details, R.id.edit_iv_progress_detail_a).getValue("编辑").performClick()
        val edit = next(details, AddProgressActivity::class.java)
        // The same add screen serves editing, and its send button then reads as an edit.
        assertEquals("修改", text(edit, R.id.send_bt_add_progress_a))
        edit.findViewById<RecyclerView>(R.id.describe_rv_add_progress_a).row(0).findViewById<EditText>(R.id.content_et_add_progress_a).setText("地下车库顶板浇筑及养护")
        describe(edit, 0).setText("顶板混凝土浇筑完成")

        // The third photo removed leaves two: refused until another is added
        edit.findViewById<RecyclerView>(R.id.describe_rv_add_progress_a).row(3).findViewById<View>(R.id.delete_iv_add_progress_i).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idling the main looper lets the row removal reach the list before the remaining
        // descriptions are read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(listOf("顶板混凝土浇筑完成", "收面压光"), (0..1).map { describe(edit, it).text.toString() })
        edit.findViewById<View>(R.id.send_bt_add_progress_a).performClick()
        assertEquals("图片不能少于3张!", ShadowToast.getTextOfLatestToast())
        // Only one photo is set up in the gallery, so index 0 is the one added.
        pick(edit, 0, 1)
        settle { edit.photoRows() == 3 }
        edit.findViewById<View>(R.id.send_bt_add_progress_a).performClick()
        TestServer.idleUntil(20000) { edit.isFinishing }

        val report = stored("conditions", "jd2")!!
        assertEquals("地下车库顶板浇筑及养护", report["content"].asString)
        val files = report["appendix"].asJsonArray.map { it.asJsonObject }
        // The two kept photos keep their existing file ids and the edited first description. The
        // added photo makes three files.
        assertEquals(listOf("jd2f1", "jd2f2"), files.take(2).map { it["fileId"].asString })
        assertEquals(listOf("顶板混凝土浇筑完成", "收面压光"), files.take(2).map { it["fileDescribe"].asString })
        assertEquals(3, files.size)
        // The open report is fetched again
        settle { text(details, R.id.expandable_tv_progress_detail_a) == "顶板混凝土浇筑完成" }
        assertEquals("1/3", text(details, R.id.photo_number_tv_progress_detail_a))
    }

    @Test
    fun theReporterDeletesAReport() {
        val screen = reports()
        val details = open(screen, "样板间装修完成")
        // Deleting needs confirming in a dialog. The detail screen then finishes, and the report
        // is gone from both the backend and the list.
        operateMenu(details, R.id.edit_iv_progress_detail_a).getValue("删除").performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestServer.idleUntil { details.isFinishing }
        assertNull(stored("conditions", "jd3"))
        assertTrue(!list(screen).texts(R.id.expandable_tv_scene_progress_i).contains("样板间装修完成"))
    }

    @Test
    fun aBuilderIsOfferedNothingOnAReport() {
        // SG may only add photo reports (120201); processing is a right on conditions (120202)
        val screen = openFromHome("图文现场", ModuleListActivity::class.java, "u2", "zhangsan", projectUserId = "pu3", userTag = "SG")
        settle { list(screen).adapter!!.itemCount > 0 }
        val details = open(screen, "样板间装修完成")
        // For this user the edit menu icon is hidden, so neither edit nor delete can be reached.
        assertEquals(View.GONE, details.findViewById<View>(R.id.edit_iv_progress_detail_a).visibility)
    }

    /**
     * Counts the photo rows only, leaving out the header row at position 0.
     */
    private fun AddProgressActivity.photoRows() =
        findViewById<RecyclerView>(R.id.describe_rv_add_progress_a).adapter!!.itemCount - 1
}
