/*
 * Robolectric tests of the log module, built on RecordTest helpers for sign-in, opening screens,
 * typing, clicking, waiting and reading toasts. Each test signs in with a user, project and module
 * type. It then drives the log list, details, query, add and edit screens through the UI. Results
 * are checked both on screen and in the documents the TestServer backend stored, which
 * `stored(collection, field, value)` finds by field value. Photo tests also compare each appendix
 * entry with the bytes kept in the backend's OSS store.
 */
package com.fenritra.scenemanage.module.homepage.log

import android.content.Intent
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.TestServer
import com.fenritra.scenemanage.module.common.Gallery
import com.fenritra.scenemanage.module.common.QueryModuleActivity
import com.fenritra.scenemanage.module.common.list.ModuleListActivity
import com.fenritra.scenemanage.module.homepage.RecordTest
import com.fenritra.scenemanage.module.mine.MyDraftActivity
import com.fenritra.scenemanage.oss.OssClientConstant
import com.garlerix.libutils.common.DateUtils
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LogTest : RecordTest() {
    @Test
    fun listPagesFiltersAndKeepsACache() {
        signIn("u1", "admin", "p2", "pu2", "JS")
        val list = list("logJl", "JL")
        // The first page holds 20 rows, newest first, so the 21st-floor entry leads.
        assertEquals(20, rows(list).size)
        assertEquals("旁站监督第21层混凝土浇筑", rows(list)[0])
        (list.listFragment as LogListFragment).dataLoadMore()
        // The second page is appended after the first 20 rows, which puts the first-floor entry
        // last.
        settle { rows(list).size > 20 }
        assertEquals("旁站监督第1层混凝土浇筑", rows(list).last())

        click(list, R.id.center_iv)
        val query = next(list, QueryModuleActivity::class.java)
        // Both a start date and a title fragment are given, and exactly one entry matches them.
        type(query, R.id.create_date_start_query_module_a, "2025-01-01")
        type(query, R.id.title_et_query_module_a, "第12层")
        click(query, R.id.query_bt_query_module_a)
        settle { rows(list).size == 1 }
        assertEquals(listOf("旁站监督第12层混凝土浇筑"), rows(list))

        // opened again, the list shows the rows it cached before its own request answers
        val again = open(ModuleListActivity::class.java, list.intent)
        assertEquals(listOf("旁站监督第12层混凝土浇筑"), rows(again))
    }

    @Test
    fun opensALogFromTheHomeFeedById() {
        signIn("u2", "zhangsan", "p1", "pu3", "SG")
        // These extras reproduce a home-feed item. Type getByIdType makes the details screen fetch
        // log f3 by id, rather than taking it from a list row.
        val feedItem = Intent().putExtra("type", "getByIdType").putExtra("id", "f3").putExtra("projectId", "p1")
            .putExtra("userId", "u2").putExtra("moduleType", "SG")
        val details = open(LogDetailsActivity::class.java, feedItem)
        // The production text fills in only when the fetch answers, so the test waits for it
        // before reading the other fields.
        settle { text(details, R.id.production_context_tv_log_details_a).isNotEmpty() }
        assertEquals("主体结构施工至14层", text(details, R.id.production_context_tv_log_details_a))
        assertEquals("施工日志详情", text(details, R.id.title_tv_toolbar))
        assertEquals("天气：晴 18~26℃", text(details, R.id.type_tv_details_user_l))
    }

    @Test
    fun addsAConstructionLogWithPhotosFromTheList() {
        // Gallery.setUp runs before anything opens so that pickPhotos can serve images.
        Gallery.setUp()
        signIn("u2", "zhangsan", "p1", "pu3", "SG")
        val list = list("logSg", "SG")
        click(list, R.id.right_iv)
        val add = next(list, AddLogActivity::class.java)
        type(add, R.id.weather_et_add_log_a, "阴")
        type(add, R.id.production_record_et_add_log_a, "15层模板支设")
        type(add, R.id.safety_record_et_add_log_a, "外架防护网完好")
        pickPhotos(add, R.id.add_image_view_add_log_a, 2)
        click(add, R.id.send_bt_add_log_a)
        // The longer limit of 20000 covers uploading two photos before the log itself is saved.
        settle(20000) { rows(list).contains("15层模板支设") }
        assertEquals("发布成功!", toast())
        val log = stored("projectLogs", "production", "15层模板支设")!!
        // Fields the form never shows, such as the user name and project, come from the signed-in
        // session.
        assertEquals(listOf("SG", "阴", "外架防护网完好", "张三", "p1"), listOf("type", "weather", "safety", "username", "projectId").map { log[it].asString })
        for (photo in log["appendix"].asJsonArray.map { it.asJsonObject }.also { assertEquals(2, it.size) }) {
            // For each appendix entry, the recorded fileSize must equal the byte count of the
            // object stored in OSS under its filePath.
            assertEquals(photo["fileSize"].asString.toInt(), TestServer.backend.oss.get(OssClientConstant.buketName, photo["filePath"].asString).data().size)
        }
    }

    @Test
    fun editsALogOnlyWithinThreeDaysOfItsCreation() {
        signIn("u2", "zhangsan", "p1", "pu3", "SG")
        // This entry is inserted directly with createTime set to now, which keeps it inside the
        // three-day edit window. The seeded 14th-floor log falls outside that window.
        TestServer.backend.stored("projectLogs").add(JsonParser.parseString("""{"id": "sg-new", "type": "SG", "projectId": "p1", "userId": "u2",
            "username": "张三", "createTime": "${DateUtils.getStringTime()}", "production": "16层钢筋绑扎", "safety": "无"}"""))
        val list = list("logSg", "SG")
        clickRow(list, "主体结构施工至14层")
        val old = next(list, LogDetailsActivity::class.java)
        // Without the right_iv menu, the old log offers no edit or delete.
        assertEquals(View.GONE, old.findViewById<View>(R.id.right_iv).visibility)

        clickRow(list, "16层钢筋绑扎")
        val details = next(list, LogDetailsActivity::class.java)
        operate(details, "编辑")
        val edit = next(details, AddLogActivity::class.java)
        assertEquals("16层钢筋绑扎", text(edit, R.id.production_record_et_add_log_a))
        type(edit, R.id.production_record_et_add_log_a, "16层钢筋绑扎完成")
        click(edit, R.id.send_bt_add_log_a)
        // The details screen shows the edited text once the save answers, so the edit screen
        // returns to it.
        settle { text(details, R.id.production_context_tv_log_details_a) == "16层钢筋绑扎完成" }
        assertEquals("编辑成功!", toast())
        // The edit overwrites the production field of the same document, sg-new, instead of adding
        // a new one.
        assertEquals("16层钢筋绑扎完成", stored("projectLogs", "id", "sg-new")!!["production"].asString)
        // Going back from details lands on the list, whose top row must show the edited text.
        details.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals("16层钢筋绑扎完成", rows(list)[0])
    }

    @Test
    fun deletesAnOwnerDailyReport() {
        signIn("u1", "admin", "p1", "pu1", "JS")
        val list = list("logYz", "YZ")
        clickRow(list, "5月10日建设方日报")
        val details = next(list, LogDetailsActivity::class.java)
        operate(details, "删除")
        // Deletion goes through a confirmation dialog; confirm() accepts it.
        confirm()
        settle { !rows(list).contains("5月10日建设方日报") }
        assertEquals("删除成功!", toast())
        assertNull(stored("projectLogs", "id", "yz2"))
    }

    @Test
    fun marksAnOwnerDailyReportReadAndListsItsReaders() {
        signIn("u2", "zhangsan", "p1", "pu3", "SG")
        val list = list("logYz", "YZ")
        clickRow(list, "5月9日建设方日报")
        next(list, LogDetailsActivity::class.java)
        // Opening the details as u2 should record a read whose targetUid is the opened report,
        // yz1.
        settle { TestServer.backend.stored("reads").any { it.asJsonObject["targetUid"].asString == "yz1" } }

        // Signing in as u1 in the same test shows the reader list from the other side.
        signIn("u1", "admin", "p1", "pu1", "JS")
        val feedItem = Intent().putExtra("type", "getByIdType").putExtra("id", "yz1").putExtra("projectId", "p1").putExtra("moduleType", "YZ")
        val details = open(LogDetailsActivity::class.java, feedItem)
        settle { text(details, R.id.see_user_tv_log_details_a).isNotEmpty() }
        // The text gives a reader count followed by each reader's name, every name ending in two
        // spaces.
        assertEquals("1人已读：zhangsan  ", text(details, R.id.see_user_tv_log_details_a))
    }

    @Test
    fun aNewLogTakesTheTypeTappedAndOffersItsTextAsADraft() {
        signIn("u2", "zhangsan", "p1", "pu3", "SG")
        val add = open(AddLogActivity::class.java, Intent().putExtra("type", "addType").putExtra("moduleType", "SG"))
        val supervisor = add.findViewById<View>(R.id.supervisor_rb_add_log_a)
        val t = SystemClock.uptimeMillis()
        // A down/up pair at (5,5) taps the supervisor radio button, which switches the label of
        // the production field.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) supervisor.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5f, 5f, 0))
        settle { text(add, R.id.production_record_tv_add_log_a) == "主要工作简述(*)：" }
        type(add, R.id.production_record_et_add_log_a, "巡视18层钢筋绑扎")
        // Back with unsent text asks whether to keep it, and confirm() saves it as a draft.
        add.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        confirm()
        assertEquals("保存成功!", toast())
    }

    @Test
    fun keepsAnUnsentLogAsADraft() {
        signIn("u2", "zhangsan", "p1", "pu3", "SG")
        val add = open(AddLogActivity::class.java, Intent().putExtra("type", "addType").putExtra("moduleType", "SG"))
        type(add, R.id.production_record_et_add_log_a, "17层砌体施工")
        add.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        confirm()
        assertEquals("保存成功!", toast())

        val drafts = open(MyDraftActivity::class.java, Intent())
        val rv = drafts.findViewById<RecyclerView>(R.id.data_rv_list_a)
        settle { rv.adapter!!.itemCount == 1 }
        // The RecyclerView creates no view holders until it has been measured and laid out, so
        // position 0 could not be clicked without these two calls.
        rv.measure(0, 0)
        rv.layout(0, 0, 1080, 4000)
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val again = next(drafts, AddLogActivity::class.java)
        assertEquals("17层砌体施工", text(again, R.id.production_record_et_add_log_a))
        // A draft stays on the device and is never sent to projectLogs.
        assertNull(stored("projectLogs", "production", "17层砌体施工"))
    }
}
