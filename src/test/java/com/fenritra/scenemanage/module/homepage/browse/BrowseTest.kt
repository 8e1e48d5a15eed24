/*
 * Drives the model-viewing screens against the test backend: BrowseActivity showing a building's
 * model in a web view, BrowseCommentActivity listing comments, and BrowseDetailsActivity showing
 * one comment with its replies. Each test signs in through the @Before method. browse() then
 * unzips the viewer bundle and copies zipped models into the local model folder before opening the
 * screen, so the URL the screen loads can be read from its WebView's shadow. Assertions compare
 * that URL, row texts read out of RecyclerViews, values put into SPUtils, and records kept in the
 * backend store. Each read is preceded by a settle call that waits for the asynchronous load,
 * dialog or toast it depends on.
 */
package com.fenritra.scenemanage.module.homepage.browse

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.TestServer
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.model.Browse
import com.fenritra.scenemanage.module.homepage.RecordTest
import com.fenritra.scenemanage.module.homepage.check.row
import com.fenritra.scenemanage.module.homepage.check.systemWebView
import com.fenritra.scenemanage.utils.ZipUtils
import com.fenritra.scenemanage.utils.constants.DownloadConstants
import com.garlerix.libutils.common.SPUtils
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URL
import java.util.zip.ZipFile

@RunWith(RobolectricTestRunner::class)
class BrowseTest : RecordTest() {
    /**
     * Root of the stub backend's file tree; browse() takes the viewer zip and the model zips from
     * under it, and the download test reads the expected viewer page from the same zip.
     */
    private val files = "stubs/backend/files/"
    /**
     * Prefix of every URL the tests expect. The model id follows as ?id=...&&levelflag=1, and the
     * assertions require the doubled ampersand exactly.
     */
    private val viewerPage = "http://127.0.0.1:8080/ttekpm_api/viewer_mobile/viewer.html"

    /**
     * Runs before every test, so each screen opens as user u1 on project p1; u1 is also the userId
     * the comment tests later find stored.
     */
    @Before
    fun signIn() = signIn("u1", "admin", "p1", "pu1", "JS")

    /**
     * Last URL loaded into the system WebView behind the browse screen's web view. It stays null
     * until a load happens, which is why browse() waits on it.
     */
    private fun BrowseActivity.url() = shadowOf(findViewById<View>(R.id.web_view_browse_a).systemWebView()).lastLoadedUrl

    /**
     * The model screen as the home grid's 模型浏览 opens it, the viewer bundle unzipped as the main
     * screen leaves it; with [downloaded] models already fetched once (left zipped), so it shows one.
     */
    private fun browse(vararg downloaded: String): BrowseActivity {
        // The viewer bundle has to be unzipped at LOCAL_VIEWER_LOCATION before the screen opens.
        ZipUtils.UnZipFolder(files + "viewer/ttekpm_api.zip", DownloadConstants.LOCAL_VIEWER_LOCATION)
        // The copy overwrites, so a zip left by an earlier test is replaced instead of making
        // copyTo fail.
        for (m in downloaded) File("${files}gcdata/$m.zip").copyTo(File(DownloadConstants.LOCAL_MODEL_LOCATION, "$m.zip"), true)
        // The wait for a first URL happens only when models were copied; with none, the screen is
        // returned as soon as it opens.
        return open(BrowseActivity::class.java, Intent()).also { s -> if (downloaded.isNotEmpty()) settle(10000) { s.url() != null } }
    }

    /**
     * Reads the text of view [id] in each row from [from] up to the adapter's last item, laying
     * each row out through row(). from = 1 skips a leading row such as the model list's cancel
     * row.
     */
    private fun RecyclerView.names(id: Int, from: Int = 0) = (from until adapter!!.itemCount).map { row(it).findViewById<TextView>(id).text.toString() }

    @Test
    fun buildingsOfTheProjectAreListedAndAChosenOneShowsItsCurrentModel() {
        val screen = browse("b1jz", "b2jz")
        // The first model passed to browse(), b1jz, is the one loaded on opening.
        assertEquals("$viewerPage?id=b1jz&&levelflag=1", screen.url())
        click(screen, R.id.right_iv)
        val builds = screen.findViewById<RecyclerView>(R.id.select_build_rv_browse_a)
        assertEquals(View.VISIBLE, builds.visibility)
        assertEquals(listOf("1号楼", "3号楼"), builds.names(R.id.name_tv_select_floor_i))
        // Row 1 is the second building listed. Picking it loads that building's current model,
        // b2jz, instead of its older version.
        builds.row(1).performClick()
        // 3号楼 has an old version (flag 0) and the current one (isDefault 1)
        settle(10000) { screen.url()!!.contains("b2jz&") }
        assertEquals("$viewerPage?id=b2jz&&levelflag=1", screen.url())
        // Choosing a building also writes its name, id and model id to SPUtils under these keys.
        // The empty-string default makes a missing key fail the comparison.
        assertEquals(listOf("3号楼", "b2", "md4"), listOf("buildName", "buildId", "modelId").map { SPUtils.get(MyApplication.context, it, "") })
    }

    @Test
    fun firstUseOfAModelDownloadsAndUnzipsItAndTheLocalServerServesTheViewer() {
        // Deleting both the zip and the unzipped folder makes the model count as never fetched,
        // which is what brings up the download prompt.
        File(DownloadConstants.LOCAL_MODEL_LOCATION, "b1jg.zip").delete()
        File(DownloadConstants.LOCAL_MODEL_LOCATION, "b1jg").deleteRecursively()
        val screen = browse("b1jz")
        // the page's model button shows the building's models under a cancel row
        screen.selectBrowse()
        val models = screen.findViewById<RecyclerView>(R.id.select_browse_rv_browse_a)
        settle { models.visibility == View.VISIBLE }
        // from = 1 skips the cancel row at position 0.
        assertEquals(listOf("1号楼 建筑", "1号楼 结构"), models.names(R.id.name_tv_browse_i, 1))
        // Adapter position 2 is the second model, because position 0 is the cancel row.
        models.row(2).performClick()
        settle { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        confirm()   // 该文件需要下载，是否继续?
        settle(20000) { screen.url()!!.contains("b1jg&") }
        assertEquals("$viewerPage?id=b1jg&&levelflag=1", screen.url())
        // model.json inside a folder named after the file id shows the download was extracted, not
        // just saved.
        assertTrue(File(DownloadConstants.LOCAL_MODEL_LOCATION, "b1jg/model.json").readText().contains("1号楼 结构"))
        // The download flag is keyed by the prefix joined with the model id md2, not the file id
        // b1jg.
        assertEquals(true, SPUtils.get(MyApplication.context, "localBrowseId" + "md2", false))
        // the web server the app runs serves the unzipped viewer page (picking the model again
        // retries its start while another process holds port 8080)
        val page = ZipFile(files + "viewer/ttekpm_api.zip").use { z -> z.getInputStream(z.getEntry("ttekpm_api/viewer_mobile/viewer.html")).reader().readText() }
        // Written inside the settle lambda, so it has to be a var declared outside it.
        var served: String? = null
        settle(60000) {
            // Any failure to read the URL, such as a refused connection, becomes null instead of
            // ending the test.
            served = runCatching { URL(screen.url()).readText() }.getOrNull()
            // Every failed read triggers one more click, so picking the model repeats until a read
            // succeeds or settle gives up.
            if (served == null) models.row(2).performClick()
            served != null
        }
        // The served text has to equal the page inside the zip exactly.
        assertEquals(page, served)
    }

    @Test
    fun commentMadeOnTheModelPageIsStoredAndItsListOpens() {
        val screen = browse("b1jz")
        // Called the way the page calls it: it returns the signed-in project and the shown model's
        // building as JSON.
        assertEquals("""{"projectId":"p1","buildId":"b1"}""", screen.getBuildInfo())
        // the page hands over the camera pose, marks and screenshot, the user writes the comment
        screen.saveBrushesInfo("""{"position":[1,2,3]}""", """[{"x":4}]""", "aGVsbG8=", "JG", "S1")
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        shadowOf(Looper.getMainLooper()).idle()   // the dialog's buttons get their handlers once shown
        dialog.findViewById<EditText>(R.id.content_et)!!.setText("三层梁柱节点钢筋过密")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The success toast marks the end of the save, so the stored record can be looked up
        // afterwards.
        settle { toast() == "发布评论成功!" }
        // The record is found by the typed content. The modelId checked below, md1, ties the
        // record to the model opened with b1jz.
        val c = stored("modelTopics", "content", "三层梁柱节点钢筋过密")!!
        assertEquals(listOf("md1", "u1", """{"position":[1,2,3]}""", """[{"x":4}]""", "aGVsbG8=", "JG", "S1"),
            listOf("modelId", "userId", "cameraInfo", "marks", "base64", "major", "section").map { c[it].asString })
        // After saving, the screen starts the comment list, passing the model as a serialized
        // Browse extra.
        val list = shadowOf(screen).nextStartedActivity
        assertEquals(BrowseCommentActivity::class.java.name, list.component!!.className)
        assertEquals("md1", (list.getSerializableExtra("browse") as Browse).modelId)
    }

    @Test
    fun modelCommentsAreListedAndOpenWithTheirReplies() {
        // center_iv on the browse screen starts the comment list, and next() returns that started
        // screen.
        val list = next(browse("b1jz").also { click(it, R.id.center_iv) }, BrowseCommentActivity::class.java)
        val rows = list.findViewById<RecyclerView>(R.id.data_rv_list_a)
        // The expected rows are taken from the backend store filtered to md1, so the test follows
        // whatever comments the store holds for that model.
        val md1 = TestServer.backend.stored("modelTopics").map { it as JsonObject }.filter { it["modelId"].asString == "md1" }
        settle { rows.adapter!!.itemCount == md1.size }
        val texts = rows.names(R.id.content_tv_panorama_comment_i)
        // Rows must appear newest first. Sorting the time strings works only because they share
        // the fixed yyyy-MM-dd HH:mm:ss form.
        assertEquals(md1.sortedByDescending { it["time"].asString }.map { it["content"].asString }, texts)
        val i = texts.indexOf("二层楼板洞口与设备图不一致，请复核")
        // The row shows its reply count as text; this comment has exactly one reply, the one
        // checked on the details screen.
        assertEquals("1", rows.row(i).findViewById<TextView>(R.id.reply_tv_panorama_comment_i).text.toString())
        rows.row(i).performClick()
        val details = next(list, BrowseDetailsActivity::class.java)
        settle { details.findViewById<ListView>(R.id.comment_lv_browse_details_a).adapter.count == 1 }
        assertEquals(listOf("已通知设计院出变更"), lines(details, R.id.comment_lv_browse_details_a, R.id.content_tv_comment_i))
        assertEquals("模型版本：1号楼—1号楼 建筑", text(details, R.id.model_tv_browse_details_a))
        // A drawable on right_iv is the delete control, present here because u1 wrote this
        // comment.
        assertNotNull(details.findViewById<ImageView>(R.id.right_iv).drawable)
        // another user's comment offers no delete
        rows.row(texts.indexOf("屋面女儿墙高度按新版图纸调整")).performClick()
        // For a comment by another user, right_iv has no drawable.
        assertNull(next(list, BrowseDetailsActivity::class.java).findViewById<ImageView>(R.id.right_iv).drawable)
    }

    @Test
    fun ownCommentOpenedByIdIsRepliedToAndDeleted() {
        // nanoTime keeps the id distinct from the seed comments and from earlier runs against the
        // same store.
        val id = "own-" + System.nanoTime()
        // Added directly to the backend store with model md4 and user u1, so the screen treats it
        // as the signed-in user's own comment.
        TestServer.backend.stored("modelTopics").add(JsonObject().apply {
            for ((k, v) in listOf("commentId" to id, "modelId" to "md4", "userId" to "u1", "time" to "2025-06-01 08:00:00", "content" to "外墙窗洞标高待核")) addProperty(k, v)
        })
        // as a dynamic (MXPL) opens it
        val details = open(BrowseDetailsActivity::class.java, Intent().putExtra("type", "getByIdType").putExtra("id", id).putExtra("projectId", "p1"))
        settle { text(details, R.id.content_tv_browse_details_a) == "外墙窗洞标高待核" }
        // md4 resolves to the same building's model that the building test stores as modelId.
        assertEquals("模型版本：3号楼—3号楼 建筑", text(details, R.id.model_tv_browse_details_a))
        type(details, R.id.comment_et_browse_details_a, "下周一现场复核")
        click(details, R.id.send_iv_browse_details_a)
        settle { lines(details, R.id.comment_lv_browse_details_a, R.id.content_tv_comment_i) == listOf("下周一现场复核") }
        // The reply is stored under a topicId equal to the comment's id.
        assertEquals("u1", stored("modelTopicReplies", "topicId", id)!!["userId"].asString)
        click(details, R.id.right_iv)
        confirm()
        settle { details.isFinishing }
        // Deleting the comment also removes its replies from the store.
        assertNull(stored("modelTopics", "commentId", id))
        assertNull(stored("modelTopicReplies", "topicId", id))
        // opened again (an old dynamic), it says so and closes
        val again = open(BrowseDetailsActivity::class.java, Intent().putExtra("type", "getByIdType").putExtra("id", id))
        settle { again.isFinishing }
        assertEquals("该评论已经被删除...", toast())
    }
}
