/*
 * Exercises the documents module against the test backend's "docs" store. It covers browsing, role
 * rights, search, categories, upload dynamics, folder create, rename, move, copy and delete,
 * download, and the local downloads screen. Every activity goes through start, so it is recorded
 * in opened and torn down after the test. files() opens the root the way the home module does and
 * waits for both the listing and the root's rights. Tests then drive rows and dialogs through the
 * Ui helpers. They check both what the list shows and the stored document JSON through doc and
 * docNamed. Ui.settle follows each action so delayed refreshes and requests finish before an
 * assertion.
 */
package com.fenritra.scenemanage.module.document

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.ListView
import android.widget.TextView
import com.fenritra.scenemanage.AppTest
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.TestServer
import com.fenritra.scenemanage.model.DataAuthority
import com.fenritra.scenemanage.module.common.file.SelectFilePathActivity
import com.fenritra.scenemanage.module.homepage.SceneModuleActivity
import com.fenritra.scenemanage.module.main.MainScreen
import com.fenritra.scenemanage.module.document.Ui.choose
import com.fenritra.scenemanage.module.document.Ui.clickRow
import com.fenritra.scenemanage.module.document.Ui.confirm
import com.fenritra.scenemanage.module.document.Ui.more
import com.fenritra.scenemanage.module.document.Ui.rows
import com.fenritra.scenemanage.module.document.Ui.settle
import com.fenritra.scenemanage.utils.constants.DownloadConstants
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The documents module, opened from the home module "项目文档" (or with the extras it gives), against the stand-in backend's folder tree. */
@RunWith(RobolectricTestRunner::class)
// A screen tall enough for the folder lists under the search bar and dynamics strip: on the default
// 470dp one the list gets no height, and its smoothScrollToPosition can keep frames coming forever.
@Config(qualifiers = "h1600dp")
class FilesTest : AppTest() {
    /**
     * Holds every controller a test starts, the main screen included, so close can tear each one
     * down after the test.
     */
    private val opened = ArrayList<ActivityController<*>>()

    /**
     * Finds a stored document by dataId. It returns null when the document is gone, which is how
     * the delete test checks its effect.
     */
    private fun doc(id: String) = TestServer.backend.stored("docs").map { it.asJsonObject }.find { it["dataId"].asString == id }
    /**
     * Returns the first stored document with this name; after a copy, two documents share a name
     * and only the first is found.
     */
    private fun docNamed(name: String) = TestServer.backend.stored("docs").map { it.asJsonObject }.find { it["name"].asString == name }

    /**
     * setup() runs create, start, postCreate, resume and visible, so the returned activity is
     * already showing.
     */
    private fun <T : android.app.Activity> start(cls: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(cls, intent).also { opened.add(it) }.setup().get()

    /** FilesActivity with the extras the home module gives, showing the root with its rights. */
    private fun files(): FilesActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), FilesActivity::class.java)
            .putExtra("parentId", "").putExtra("higher", "").putExtra("dataId", "")
        val a = start(FilesActivity::class.java, intent)
        // the root's rights come in a request of their own, after or before the listing
        settle { rows(list(a)).isNotEmpty() && (field(a, "mPresenter") as FilesPresenter).authorityList.isNotEmpty() }
        return a
    }

    /**
     * getDeclaredField searches only the object's own class, so a field inherited from a
     * superclass is not found and an exception is thrown.
     */
    private fun field(owner: Any, name: String) = owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner)

    private fun list(a: FilesActivity) = a.findViewById<ListView>(R.id.data_list_lv_file_a)

    private fun open(a: FilesActivity, folder: String) {
        clickRow(list(a), folder)
        // The path label ends with the opened folder; for example, opening 施工图纸 at the root gives
        // "/施工图纸".
        settle { a.findViewById<TextView>(R.id.path_tv_file_a).text.endsWith("/$folder") }
    }

    /**
     * Each recorded controller is paused, stopped and destroyed in the order it was started.
     */
    @After
    fun close() = opened.forEach { it.pause().stop().destroy() }

    @Test
    fun browsesFoldersAndGoesBack() {
        // home tab -> 全部模块 -> 项目文档
        fun click(grid: GridView, name: String) = (0 until grid.adapter.count).first { (grid.adapter.getItem(it) as Map<*, *>)["ItemText"] == name }
            .let { grid.performItemClick(null, it, it.toLong()) }
        val main = MainScreen.start().also { opened.add(it) }.get()
        // The home feed's rows differ; firstNotNullOf takes the first row that holds the module
        // grid.
        click(Ui.laidOut(MainScreen.feed(main)).firstNotNullOf { it.findViewById(R.id.module_gv_scene_f) }, "全部模块")
        // Clicking 全部模块 started SceneModuleActivity, and its intent is taken from the main
        // screen's shadow.
        val modules = start(SceneModuleActivity::class.java, shadowOf(main).nextStartedActivity)
        click(Ui.row(modules.findViewById(R.id.module_rv_a), "项目文档").findViewById(R.id.module_gv_scene_menu_type_i), "项目文档")
        val a = start(FilesActivity::class.java, shadowOf(modules).nextStartedActivity)
        settle { rows(list(a)).isNotEmpty() }
        assertTrue(rows(list(a)).containsAll(listOf("合同文件", "施工图纸", "会议纪要")))
        open(a, "施工图纸")
        // "..." is the header row for going up. The subfolder 结构 is listed before the file.
        assertEquals(listOf("...", "结构", "总平面图.pdf"), rows(list(a)).take(3))
        assertEquals("/施工图纸", a.findViewById<TextView>(R.id.path_tv_file_a).text.toString())
        clickRow(list(a), "...")
        // Clicking "..." goes back to the root; the header row is gone once the root is shown.
        settle { rows(list(a)).first() != "..." }
        assertTrue(rows(list(a)).contains("施工图纸"))
        // back at the root, an upload goes to the root
        a.findViewById<View>(R.id.operate_iv_file_a).performClick()
        Ui.popup("上传文件")
        // The upload screen started from the root gets an empty "dataName".
        assertEquals("", shadowOf(a).nextStartedActivity.getStringExtra("dataName"))
    }

    @Test
    fun rootRightsOfTheRoleDecideNewFolderAndUpload() {
        // Signed in as lisi with role tag JL on project p2, where the root's rights refuse both
        // entries.
        Ui.signIn("u3", "lisi", "p2", "pu4", "JL")
        val a = files()
        for (item in listOf("新建文件夹", "上传文件")) {
            a.findViewById<View>(R.id.operate_iv_file_a).performClick()
            Ui.popup(item)
            assertEquals("没有权限...", ShadowToast.getTextOfLatestToast())
        }
        // A null here shows that neither refused entry started a screen.
        assertNull(shadowOf(a).nextStartedActivity)
    }

    @Test
    fun aRestrictedFolderOffersOnlyDownload() {
        // Signed in as zhangsan with role tag SG, whose rights in 合同文件 are limited.
        Ui.signIn("u2", "zhangsan", "p1", "pu3", "SG")
        val a = files()
        open(a, "合同文件")
        more(list(a), "施工合同.txt")
        // The operations dialog for a file in that folder lists only these two entries.
        assertEquals(listOf("下载", "添加事项"), Ui.items())
    }

    @Test
    fun searchesTheCurrentFolderForFiles() {
        Ui.signIn()
        val a = files()
        a.findViewById<EditText>(R.id.search_et_file_a).setText("例会")
        a.findViewById<View>(R.id.search_tv_file_a).performClick()
        // The search runs in the current folder, here the root, and the wait is for exactly one
        // match.
        settle { rows(list(a)).size == 1 }
        assertEquals(listOf("第一次工地例会.txt"), rows(list(a)))
    }

    @Test
    fun opensACategoryAndListsItsFiles() {
        Ui.signIn()
        val a = files()
        a.findViewById<View>(R.id.classify_tv_file_a).performClick()
        // The category dialog appears only after the looper runs, so the test waits until its grid
        // exists.
        settle { Ui.dialogView<GridView>(R.id.operate_gv_file_operate_i) != null }
        val grid = Ui.dialogView<GridView>(R.id.operate_gv_file_operate_i)!!
        // The grid's items are Menu objects; the index of the one named "PDF" is the one clicked.
        val pdf = (0 until grid.adapter.count).first { (grid.adapter.getItem(it) as com.fenritra.scenemanage.model.Menu).name == "PDF" }
        grid.performItemClick(null, pdf, pdf.toLong())
        val next = shadowOf(a).nextStartedActivity
        // The category reaches FileClassifyActivity as the lower-case "type" extra "pdf".
        assertEquals("pdf", next.getStringExtra("type"))
        val c = start(FileClassifyActivity::class.java, next)
        val lv = c.findViewById<ListView>(R.id.data_list_lv_file_classify_a)
        settle { rows(lv).isNotEmpty() }
        assertTrue(rows(lv).containsAll(listOf("基础平面图.pdf", "总平面图.pdf")))
        // Every listed file ends in .pdf, so nothing from other categories leaks in.
        assertTrue(rows(lv).all { it.endsWith(".pdf") })
    }

    @Test
    fun showsUploadDynamicsAndOpensTheFolderOfOne() {
        Ui.signIn()
        val a = files()
        // At the root the dynamics strip is shown, and its first line has text.
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.dynamic_rl_file_a).visibility)
        assertTrue(a.findViewById<TextView>(R.id.dynamic0_tv_file_a).text.isNotEmpty())
        // The right icon opens FileDynamicActivity, started here from the intent it produced.
        a.findViewById<View>(R.id.right_iv).performClick()
        val d = start(FileDynamicActivity::class.java, shadowOf(a).nextStartedActivity)
        val rv = d.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.data_rv_list_a)
        settle { rv.adapter!!.itemCount > 0 }
        Ui.row(rv, "【上传】第一次工地例会.txt").performClick()
        val folder = shadowOf(d).nextStartedActivity
        assertEquals(FilesActivity::class.java.name, folder.component!!.className)
        // The uploaded file sits in folder d3 (会议纪要, as the rename test shows), so the folder
        // screen opens with that dataId.
        assertEquals("d3", folder.getStringExtra("dataId"))
    }

    @Test
    fun createsAFolder() {
        Ui.signIn()
        val a = files()
        a.findViewById<View>(R.id.operate_iv_file_a).performClick()
        Ui.popup("新建文件夹")
        // confirm types the name into the dialog's content_et field and presses its positive
        // button.
        confirm("验收资料")
        settle { rows(list(a)).contains("验收资料") }
        // The new folder is stored with type "DIR".
        assertEquals("DIR", docNamed("验收资料")!!["type"].asString)
    }

    @Test
    fun renamesAFileKeepingItsExtension() {
        Ui.signIn()
        val a = files()
        more(list(a), "施工组织设计.txt")
        choose("重命名")
        // The name is typed without an extension; the stored name gains ".txt" from the original
        // file d4.
        confirm("施工组织设计（修订）")
        settle { rows(list(a)).contains("施工组织设计（修订）.txt") }
        assertEquals("施工组织设计（修订）.txt", doc("d4")!!["name"].asString)
    }

    @Test
    fun renamingOntoATakenNameShowsTheServersMessage() {
        Ui.signIn()
        val a = files()
        more(list(a), "会议纪要")
        choose("重命名")
        // The name 合同文件 is already taken at the root. The server's message is shown as a toast,
        // and d3 keeps its name.
        confirm("合同文件")
        settle { ShadowToast.getTextOfLatestToast() == "该名称已存在" }
        assertEquals("该名称已存在", ShadowToast.getTextOfLatestToast())
        assertEquals("会议纪要", doc("d3")!!["name"].asString)
    }

    /** Picks [folder] in the folder chooser started by a move or copy and confirms it. */
    private fun pickFolder(a: FilesActivity, type: String, folder: String?) {
        val next = shadowOf(a).nextStartedActivity
        assertEquals(type, next.getStringExtra("type"))
        val p = start(SelectFilePathActivity::class.java, next)
        val lv = p.findViewById<ListView>(R.id.data_list_lv)
        settle { rows(lv).isNotEmpty() }
        if (folder != null) {
            clickRow(lv, folder)
            settle { rows(lv).firstOrNull() == "..." }
        } else {
            // the root's rights come in a request of their own
            settle { (field(field(p, "mPresenter")!!, "rootAuthority") as DataAuthority).uploadFile }
        }
        // The right icon confirms the chosen folder as the destination.
        p.findViewById<View>(R.id.right_iv).performClick()
    }

    @Test
    fun movesAFileIntoAnotherFolderKeepingItsRights() {
        Ui.signIn()
        val a = files()
        open(a, "施工图纸")
        more(list(a), "总平面图.pdf")
        choose("移动")
        pickFolder(a, "fileMove", "会议纪要")
        // The move then asks once more, and the test answers with the positive button.
        confirm()
        settle { !rows(list(a)).contains("总平面图.pdf") }
        assertFalse(rows(list(a)).contains("总平面图.pdf"))
        // The moved file d12 now has the 会议纪要 folder d3 as its parent.
        assertEquals("d3", doc("d12")!!["higher"].asString)
    }

    @Test
    fun copiesAFileToTheRoot() {
        Ui.signIn()
        val a = files()
        open(a, "施工图纸")
        open(a, "结构")
        more(list(a), "基础平面图.pdf")
        choose("复制")
        pickFolder(a, "fileCopy", null)
        // In this flow the dialog is answered with its negative button, and a copy is still
        // expected to be stored.
        Ui.dialog().getButton(androidx.appcompat.app.AlertDialog.BUTTON_NEGATIVE).performClick()
        // Two stored documents named 基础平面图.pdf mean the original plus one copy.
        settle { TestServer.backend.stored("docs").count { it.asJsonObject["name"].asString == "基础平面图.pdf" } == 2 }
        val copy = TestServer.backend.stored("docs").map { it.asJsonObject }.first { it["name"].asString == "基础平面图.pdf" && it["higher"].asString == "" }
        // The copy at the root (higher "") points at the same stored file as the original d111.
        assertEquals(doc("d111")!!["FILE_PATH"], copy["FILE_PATH"])
        // The list still shows 结构, which holds only the header and the original.
        assertEquals(listOf("...", "基础平面图.pdf"), rows(list(a)))
    }

    @Test
    fun deletesAFolderWithWhatIsInIt() {
        Ui.signIn()
        val a = files()
        // 作废图纸 is the root folder d5; its child d51 must go with it.
        more(list(a), "作废图纸")
        choose("删除")
        confirm()
        settle { !rows(list(a)).contains("作废图纸") }
        assertNull(doc("d5"))
        assertNull(doc("d51"))
    }

    @Test
    fun downloadsAndOpensAFile() {
        Ui.signIn()
        val a = files()
        open(a, "会议纪要")
        // Any local copy from an earlier run is deleted first, so reading the file proves this
        // download wrote it.
        val local = File(DownloadConstants.DOWNLOAD_LOCATION + "第一次工地例会.txt").also { it.delete() }
        clickRow(list(a), "第一次工地例会.txt")
        var view: Intent? = null
        // The download runs in the background; the wait lasts until the app starts the viewing
        // intent.
        TestServer.idleUntil { view = shadowOf(a).nextStartedActivity; view != null }
        assertEquals(Intent.ACTION_VIEW, view!!.action)
        assertTrue(local.readText().startsWith("第一次工地例会纪要"))
    }

    @Test
    fun renamingKeepsAllButTheLastExtension() {
        Ui.signIn()
        // A fresh, empty download folder holds only the file made below.
        val dir = File(DownloadConstants.DOWNLOAD_LOCATION).apply { deleteRecursively(); mkdirs() }
        File(dir, "report.v2.pdf").writeText("r")
        val a = start(DownloadSeeActivity::class.java, Intent(RuntimeEnvironment.getApplication(), DownloadSeeActivity::class.java))
        val lv = a.findViewById<ListView>(R.id.select_file_lv_download_see_a)
        more(lv, "report.v2.pdf")
        choose("重命名")
        // Confirming without editing the name must leave the file as it is.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_dlg_rename_confirm).performClick()
        // The name is unchanged, so only the text after the last dot was treated as the extension.
        assertEquals(listOf("...", "report.v2.pdf"), rows(lv))
    }

    @Test
    fun sortsRenamesAndDeletesDownloadedFiles() {
        Ui.signIn()
        // before any download the folder is missing: nothing to list
        File(DownloadConstants.DOWNLOAD_LOCATION).deleteRecursively()
        val none = start(DownloadSeeActivity::class.java, Intent(RuntimeEnvironment.getApplication(), DownloadSeeActivity::class.java))
        assertEquals(listOf("..."), rows(none.findViewById(R.id.select_file_lv_download_see_a)))
        val dir = File(DownloadConstants.DOWNLOAD_LOCATION).apply { deleteRecursively(); mkdirs() }
        File(dir, "a报告.txt").writeText("a")
        File(dir, "b记录.txt").writeText("b")
        val a = start(DownloadSeeActivity::class.java, Intent(RuntimeEnvironment.getApplication(), DownloadSeeActivity::class.java))
        val lv = a.findViewById<ListView>(R.id.select_file_lv_download_see_a)
        // Files are listed by name in ascending order by default.
        assertEquals(listOf("...", "a报告.txt", "b记录.txt"), rows(lv))
        a.findViewById<View>(R.id.right_iv).performClick()
        // The right icon opens the sort dialog, and descending order reverses the two files.
        choose("名称降序")
        assertEquals(listOf("...", "b记录.txt", "a报告.txt"), rows(lv))

        more(lv, "a报告.txt")
        choose("重命名")
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.et_dlg_rename).setText("c报告")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_dlg_rename_confirm).performClick()
        // Only the base name was typed; the file keeps ".txt" and its place in the list.
        assertEquals(listOf("...", "c报告.txt", "b记录.txt"), rows(lv))
        assertTrue(File(dir, "c报告.txt").exists())
        // another file may not take that name
        more(lv, "b记录.txt")
        choose("重命名")
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.et_dlg_rename).setText("c报告")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_dlg_rename_confirm).performClick()
        // A second file renamed to c报告 is refused with this toast.
        assertTrue(ShadowToast.showedToast("文件名已存在"))
        // The existing c报告.txt still holds "a", so the refused rename did not overwrite it.
        assertEquals("a", File(dir, "c报告.txt").readText())

        more(lv, "b记录.txt")
        choose("删除")
        // Deleting asks for confirmation before the file is removed from the list and the disk.
        confirm()
        assertEquals(listOf("...", "c报告.txt"), rows(lv))
        assertFalse(File(dir, "b记录.txt").exists())
    }
}
