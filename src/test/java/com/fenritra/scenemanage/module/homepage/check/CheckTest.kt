/*
 * Tests on-site checks on project p2, signed in as its supervisor: paging and filtering the list,
 * opening a check by id and its location page, adding a check at a scanned point, recording a
 * rectification, and deleting. Two helpers do what Android would do between screens. returnTo
 * hands a finished child's result to the parent that started it, and delivered passes an intent
 * through a parcel so the receiving screen gets copies of the extras. Each test acts through the
 * screens and waits with settle. It then checks the shown text, the records the backend keeps
 * under sceneChecks and, for a new check, its photo in the OSS store.
 */
package com.fenritra.scenemanage.module.homepage.check

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.location.Location
import android.location.LocationManager
import android.os.Parcel
import android.view.View
import android.widget.CheckBox
import android.widget.Switch
import androidx.recyclerview.widget.RecyclerView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.TestServer
import com.fenritra.scenemanage.module.common.Gallery
import com.fenritra.scenemanage.module.common.QueryModuleActivity
import com.fenritra.scenemanage.module.common.WebViewActivity
import com.fenritra.scenemanage.module.common.list.ModuleListActivity
import com.fenritra.scenemanage.module.homepage.RecordTest
import com.fenritra.scenemanage.module.homepage.check.user.SelectCheckUserActivity
import com.fenritra.scenemanage.oss.OssClientConstant
import com.yzq.zxinglibrary.android.CaptureActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CheckTest : RecordTest() {
    /** lisi, the supervisor of p2, may add and delete checks (seed authority 1211). */
    private fun supervisor() = signIn("u3", "lisi", "p2", "pu4", "JL")

    /** Delivers the result [child] set to the screen [parent] started it from. */
    private fun returnTo(parent: Activity, child: Activity) =
        shadowOf(parent).receiveResult(shadowOf(parent).nextStartedActivityForResult.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)

    /** The intent as another screen receives it: through a parcel, so its extras are copies. */
    private fun delivered(intent: Intent): Intent {
        // Writes the intent into a fresh parcel, then rewinds to position 0 before reading;
        // without the rewind, createFromParcel would start reading past the written data.
        val parcel = Parcel.obtain()
        intent.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        // The parcel is recycled only after the copy has been read out of it.
        return Intent.CREATOR.createFromParcel(parcel).also { parcel.recycle() }
    }

    @Test
    fun listPagesFiltersAndKeepsACache() {
        supervisor()
        val list = list("SceneCheck", "")
        // The first page holds 10 rows; dataLoadMore below asks for the next one.
        assertEquals(10, rows(list).size)
        (list.listFragment as SceneCheckListFragment).dataLoadMore()
        // the project's oldest check comes on the next page
        settle { rows(list).last() == "教学楼脚手架连墙件检查" }
        assertEquals("教学楼脚手架连墙件检查", rows(list).last())

        click(list, R.id.center_iv)
        val query = next(list, QueryModuleActivity::class.java)
        // Filters by a creation start date, a title containing 楼 and the 定点检查 type; two checks
        // match all three.
        type(query, R.id.create_date_start_query_module_a, "2025-01-01")
        type(query, R.id.title_et_query_module_a, "楼")
        click(query, R.id.module_type_select_tv_query_module_a)
        choose("定点检查")
        click(query, R.id.query_bt_query_module_a)
        settle { rows(list).size == 2 }
        // Rows are ordered newest first, which is why the oldest check is last here and on the
        // loaded page.
        assertEquals(listOf("宿舍楼模板支撑检查", "教学楼脚手架连墙件检查"), rows(list))

        // opened again, the list shows the rows it cached before its own request answers
        assertEquals(2, rows(open(ModuleListActivity::class.java, list.intent)).size)
    }

    @Test
    fun opensACheckByIdAndItsLocationOnTheModelPage() {
        supervisor()
        // as the home feed opens a check
        val details = open(SceneCheckDetailsActivity::class.java, Intent().putExtra("type", "getByIdType")
            .putExtra("id", "c4").putExtra("projectId", "p2").putExtra("userId", "u3"))
        // The content fills in only after the by-id request answers.
        settle { text(details, R.id.check_content_value_tv_scene_check_details_a).isNotEmpty() }
        assertEquals("宿舍楼模板支撑检查", text(details, R.id.check_content_value_tv_scene_check_details_a))
        assertEquals("检查位置：宿舍楼三层模板", text(details, R.id.check_location_tv_scene_check_details_a))
        assertEquals("已加密立杆", text(details, R.id.content_tv_scene_check_details_a))

        // Clicking the location opens the model page in a WebView, in landscape.
        click(details, R.id.check_location_tv_scene_check_details_a)
        val page = next(details, WebViewActivity::class.java)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.requestedOrientation)
        val web = page.findViewById<View>(R.id.web_view_a).systemWebView()
        // The URL carries the check's point id pt2 as jcid, not the check id c4.
        assertEquals(TestServer.backend.baseUrl() + "xcjc/viewer.html?jcid=pt2", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun addsACheckAtAScannedPointWithItsParticipantsAndAPhoto() {
        Gallery.setUp()
        supervisor()
        val app = RuntimeEnvironment.getApplication()
        // Coarse location is granted and a GPS fix simulated before the add screen opens, so its
        // location line reads as located.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 31.23; longitude = 121.47; time = System.currentTimeMillis() })
        val list = list("SceneCheck", "")
        click(list, R.id.right_iv)
        val add = next(list, AddSceneCheckActivity::class.java)
        assertEquals("已定位当前位置", text(add, R.id.location_tv_add_scene_check_a))
        // Before any scan, sending is refused for the missing location.
        click(add, R.id.send_bt_add_scene_check_a)
        assertEquals("请扫码选择检查位置...", toast())

        // the check point's code, scanned
        click(add, R.id.check_location_tv_add_scene_check_a)
        // The scan request the add screen started for a result. The capture screen is built from
        // it, and its result is delivered back against this same intent.
        val scan = shadowOf(add).nextStartedActivityForResult.intent
        // codedContent carries the point as JSON; the capture screen, set up with it, sets the
        // result that names pt9.
        val scanner = Robolectric.buildActivity(CaptureActivity::class.java, Intent(scan)
            .putExtra("codedContent", """{"projectId":"p2","pointId":"pt9","pointName":"食堂二层"}""")).setup().get()
        shadowOf(add).receiveResult(scan, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        assertEquals("检查位置(*)：食堂二层", text(add, R.id.check_location_tv_add_scene_check_a))

        // the participants, chosen among the project's people
        click(add, R.id.check_person_tv_add_scene_check_a)
        // The picker is opened from a parcelled copy of the started intent, as a real start would
        // deliver it.
        val users = open(SelectCheckUserActivity::class.java, delivered(shadowOf(add).nextStartedActivity))
        val rv = users.findViewById<RecyclerView>(R.id.data_rv_list_a)
        settle { rv.adapter!!.itemCount == 2 }
        // The row is found by name, not position, because the test does not fix the order of the
        // two users.
        val lisi = (0..1).map { rv.row(it).findViewById<CheckBox>(R.id.name_cb_select_user_i) }.first { it.text == "李四" }
        lisi.performClick()
        click(users, R.id.right_iv)
        assertEquals("参检人(*)：李四", text(add, R.id.check_person_tv_add_scene_check_a))

        type(add, R.id.check_content_et_add_scene_check_a, "食堂二层砌体检查")
        type(add, R.id.check_result_et_add_scene_check_a, "灰缝不饱满")
        // Turning the switch on marks the check for rectification, stored as isReform 1.
        add.findViewById<Switch>(R.id.reform_sw_add_scene_check_a).isChecked = true
        pickPhotos(add, R.id.add_image_view_add_scene_check_a, 1)
        click(add, R.id.send_bt_add_scene_check_a)
        settle(20000) { rows(list).contains("食堂二层砌体检查") }
        assertEquals("发布成功!", toast())

        val stored = stored("sceneChecks", "checkContent", "食堂二层砌体检查")!!
        // DD with 定点检查, pt9 from the scan and u3 as the signed-in person. state starts at 0, and
        // recording a finished rectification later sets it to 1.
        assertEquals(listOf("DD", "定点检查", "pt9", "u3", "1", "0"),
            listOf("type", "checkTypeName", "locationId", "checkPersonId", "isReform", "state").map { stored[it].asString })
        val photo = stored["appendix"].asJsonArray.single().asJsonObject
        assertEquals(photo["fileSize"].asString.toInt(), TestServer.backend.oss.get(OssClientConstant.buketName, photo["filePath"].asString).data().size)
        // the closed screen no longer asks for the location
        close(add)
        // Once the add screen is closed, no location listener is left registered.
        assertEquals(0, shadowOf(app.getSystemService(LocationManager::class.java)).locationUpdateListeners.size)
    }

    @Test
    fun recordsTheRectificationResult() {
        supervisor()
        val list = list("SceneCheck", "")
        clickRow(list, "安全通道检查")
        val details = next(list, SceneCheckDetailsActivity::class.java)
        // 处理 opens the rectification screen for this check.
        operate(details, "处理")
        val process = next(details, AddCheckProcessActivity::class.java)
        click(process, R.id.send_bt_add_process_a)
        // Sending with empty content is refused.
        assertEquals("整改情况不能为空!", toast())

        type(process, R.id.content_et_add_process_a, "已补设顶部防护棚")
        // With the finish switch on, the stored state of the check becomes 1.
        process.findViewById<Switch>(R.id.finish_sw_add_process_a).isChecked = true
        click(process, R.id.send_bt_add_process_a)
        settle { process.isFinishing }
        assertEquals("处理成功", toast())
        // The details screen is refreshed only after the process screen's result is handed back
        // through returnTo.
        returnTo(details, process)
        settle { text(details, R.id.content_tv_scene_check_details_a) == "已补设顶部防护棚" }
        // The handler shown is the signed-in supervisor.
        assertEquals("李四", text(details, R.id.name_tv_scene_check_details_a))
        // c10 is the record behind the 安全通道检查 row.
        assertEquals("1", stored("sceneChecks", "id", "c10")!!["state"].asString)
    }

    @Test
    fun deletesACheck() {
        supervisor()
        val list = list("SceneCheck", "")
        clickRow(list, "施工围挡检查")
        val details = next(list, SceneCheckDetailsActivity::class.java)
        // 删除 asks for confirmation first; afterwards the row leaves the list and record c9 leaves
        // the store.
        operate(details, "删除")
        confirm()
        settle { !rows(list).contains("施工围挡检查") }
        assertEquals("删除成功!", toast())
        assertNull(stored("sceneChecks", "id", "c9"))
    }
}
