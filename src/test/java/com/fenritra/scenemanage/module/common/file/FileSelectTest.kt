/*
 * Drives the screens that pick local files, server folders and related documents, with the user
 * signed in through Ui.signIn. Each test opens screens through start, which records their
 * controllers so close can tear them down afterwards. Each later screen is built from the intent
 * the previous one started, or handed a result by hand. The outcomes are checked in the backend's
 * stored "docs" and, for an upload, by reading the stored FILE_PATH URL back.
 */
package com.fenritra.scenemanage.module.common.file

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.fenritra.scenemanage.AppTest
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.TestServer
import com.fenritra.scenemanage.model.Data
import com.fenritra.scenemanage.model.Project
import com.fenritra.scenemanage.module.document.FilesActivity
import com.fenritra.scenemanage.module.document.Ui
import com.fenritra.scenemanage.module.document.Ui.clickRow
import com.fenritra.scenemanage.module.document.Ui.rows
import com.fenritra.scenemanage.module.document.Ui.settle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

/** Choosing local files to upload into a document folder, choosing a server folder, relating project documents. */
@RunWith(RobolectricTestRunner::class)
// A screen tall enough for the folder lists under the search bar and dynamics strip: on the default
// 470dp one the list gets no height, and its smoothScrollToPosition can keep frames coming forever.
@Config(qualifiers = "h1600dp")
class FileSelectTest : AppTest() {
    /**
     * Controllers of every activity a test started, in the order they were started.
     */
    private val opened = ArrayList<ActivityController<*>>()

    /**
     * The controller is recorded before setup runs.
     */
    private fun <T : Activity> start(cls: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(cls, intent).also { opened.add(it) }.setup().get()

    /**
     * The first stored doc with exactly this name, or null. Tests wait for it to become non-null.
     */
    private fun stored(name: String) = TestServer.backend.stored("docs").map { it.asJsonObject }.find { it["name"].asString == name }

    /**
     * Runs after each test: pause, stop and destroy in lifecycle order for every screen the test
     * opened.
     */
    @After
    fun close() = opened.forEach { it.pause().stop().destroy() }

    @Test
    fun uploadsAChosenLocalFileIntoTheOpenFolder() {
        Ui.signIn()
        // before any download the folder is missing: the shortcut shows it empty
        File(Environment.getExternalStorageDirectory(), "Download/TTekPM").deleteRecursively()
        // With Download/TTekPM deleted, the "已下载文件" shortcut is still expected to show a single
        // row.
        val empty = start(SelectFileActivity::class.java, Intent(RuntimeEnvironment.getApplication(), SelectFileActivity::class.java))
        Ui.choose("已下载文件")
        assertEquals(1, empty.findViewById<ListView>(R.id.select_file_lv_select_file_a).adapter.count)
        // Makes the folder again and writes the file the user will pick in it.
        val local = File(Environment.getExternalStorageDirectory(), "Download/TTekPM/现场签证单.txt").apply { parentFile!!.mkdirs(); writeText("签证单：基坑降水增加两台水泵") }
        // FilesActivity opens at the root, with empty parentId, higher and dataId.
        val files = start(FilesActivity::class.java, Intent(RuntimeEnvironment.getApplication(), FilesActivity::class.java)
            .putExtra("parentId", "").putExtra("higher", "").putExtra("dataId", ""))
        val lv = files.findViewById<ListView>(R.id.data_list_lv_file_a)
        settle { rows(lv).isNotEmpty() }
        clickRow(lv, "会议纪要")
        // The test takes "..." as the first row as the sign that the subfolder's content is shown.
        settle { rows(lv).firstOrNull() == "..." }
        files.findViewById<View>(R.id.operate_iv_file_a).performClick()
        // "上传文件" starts SelectFileActivity; its intent is taken from the shadow below.
        Ui.popup("上传文件")

        val select = start(SelectFileActivity::class.java, shadowOf(files).nextStartedActivity)
        Ui.choose("已下载文件")
        val fileLv = select.findViewById<ListView>(R.id.select_file_lv_select_file_a)
        // Rows are built straight from the adapter, without layout. first throws if no row shows
        // the file's name.
        val row = (0 until fileLv.adapter.count).map { fileLv.adapter.getView(it, null, fileLv) }
            .first { it.findViewById<TextView>(R.id.name_tv_select_file_i)?.text == local.name }
        row.findViewById<View>(R.id.select_file_cb_select_file_i).performClick()
        select.findViewById<View>(R.id.right_iv).performClick()

        val sure = start(SelectFileSureActivity::class.java, shadowOf(select).nextStartedActivity)
        // The confirm screen names the folder that was open in FilesActivity as the target.
        assertEquals("会议纪要", sure.findViewById<TextView>(R.id.position_tv_select_file_sure_a).text.toString())
        sure.findViewById<View>(R.id.upload_tv_select_file_sure_a).performClick()
        // Waits both for the backend document and for the file's row in the FilesActivity list.
        settle { stored(local.name) != null && rows(lv).contains(local.name) }
        assertEquals("上传成功!", ShadowToast.getTextOfLatestToast())
        val doc = stored(local.name)!!
        // The doc's parent, "higher", is expected to be d3, the folder that was opened.
        assertEquals("d3", doc["higher"].asString)
        // FILE_PATH is fetched as a URL and must return the file's text.
        assertEquals(local.readText(), URL(doc["FILE_PATH"].asString).readText())
    }

    @Test
    fun choosesAnotherTargetFolderMadeOnTheSpot() {
        Ui.signIn()
        val local = File(RuntimeEnvironment.getApplication().filesDir, "a.txt").apply { writeText("a") }
        // Started directly with one file and an empty dataId and dataName, so the target reads
        // "根目录".
        val sure = start(SelectFileSureActivity::class.java, Intent(RuntimeEnvironment.getApplication(), SelectFileSureActivity::class.java)
            .putExtra("selectFileList", arrayListOf(local)).putExtra("dataId", "").putExtra("dataName", ""))
        assertEquals("根目录", sure.findViewById<TextView>(R.id.position_tv_select_file_sure_a).text.toString())
        sure.findViewById<View>(R.id.position_tv_select_file_sure_a).performClick()
        // The position click starts SelectFilePathActivity for a result; this request's intent is
        // used again to deliver the answer.
        val forResult = shadowOf(sure).nextStartedActivityForResult
        val path = start(SelectFilePathActivity::class.java, forResult.intent)
        val lv = path.findViewById<ListView>(R.id.data_list_lv)
        settle { rows(lv).isNotEmpty() }
        // center_iv opens a dialog, and Ui.confirm enters "设计变更" there, which makes the folder on
        // the server.
        path.findViewById<View>(R.id.center_iv).performClick()
        Ui.confirm("设计变更")
        settle { rows(lv).contains("设计变更") }
        clickRow(lv, "设计变更")
        settle { rows(lv).firstOrNull() == "..." }
        // right_iv accepts the folder now open and sets RESULT_OK.
        path.findViewById<View>(R.id.right_iv).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(path).resultCode)
        // The result is handed back by hand, with the request intent and the path screen's result
        // intent.
        shadowOf(sure).receiveResult(forResult.intent, Activity.RESULT_OK, shadowOf(path).resultIntent)
        assertEquals("设计变更", sure.findViewById<TextView>(R.id.position_tv_select_file_sure_a).text.toString())
        // The returned dataId must equal the dataId stored for the new folder.
        assertEquals(stored("设计变更")!!["dataId"].asString, shadowOf(path).resultIntent.getStringExtra("dataId"))
    }

    @Test
    fun relatesDocumentsOfTheChosenProject() {
        Ui.signIn()
        var related: List<Data>? = null
        // The callback captures the selection that is reported when the screen is confirmed.
        RelationFileHelp().setRelationFileCallback(object : RelationFileHelp.IRelationFileCallback {
            override fun onRelationSuccess(selectDataList: List<Data>) {
                related = selectDataList
            }
        })
        // The screen lists the documents of project p2, as seen by projectUserId pu2 with tag JS.
        val project = Project().apply { projectId = "p2"; projectUserId = "pu2"; userTag = "JS" }
        val a = start(RelationFileActivity::class.java, Intent(RuntimeEnvironment.getApplication(), RelationFileActivity::class.java)
            .putExtra("selectDataList", ArrayList<Data>()).putExtra("project", project))
        val lv = a.findViewById<ListView>(R.id.data_list_lv)
        // rows(lv, name) reads this text view in each row.
        val name = R.id.name_tv_select_file_i
        settle { rows(lv, name).isNotEmpty() }
        assertEquals(listOf("设计文件"), rows(lv, name))
        // Clicking file_rl on row 0 opens the "设计文件" folder.
        lv.adapter.getView(0, null, lv).findViewById<View>(R.id.file_rl_select_file_i).performClick()
        settle { rows(lv, name).contains("教学楼方案.pdf") }
        // The file's row index is looked up by name, and its file_rl is clicked to select it.
        lv.adapter.getView(rows(lv, name).indexOf("教学楼方案.pdf"), null, lv).findViewById<View>(R.id.file_rl_select_file_i).performClick()
        a.findViewById<View>(R.id.right_iv).performClick()
        assertEquals(listOf("教学楼方案.pdf"), related!!.map { it.name })
        // dataPath records the folder path the file was chosen from.
        assertEquals("全部文件>设计文件", related!![0].dataPath)
        // Confirming also finishes the screen.
        assertTrue(a.isFinishing)
    }
}
