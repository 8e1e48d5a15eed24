/*
 * Robolectric tests for the assembly (prefabricated component) module: the statistics on its home,
 * component lists by state and keyword, late components and their dates, and QR scans that change
 * a component's state or confirm a delivery note. Screens are built directly from the intents the
 * previous screen started, with the class set on each intent. Scan results are fed back through
 * the shadow's receiveResult. Asynchronous loads are awaited with Screens.settle, and each write
 * is checked both on screen and in the stored pcComponents records.
 */
package com.fenritra.scenemanage.module.homepage.assemble

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.fenritra.scenemanage.AppTest
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.TestServer
import com.fenritra.scenemanage.module.homepage.SceneModuleActivity
import com.fenritra.scenemanage.module.homepage.assemble.Screens.row
import com.fenritra.scenemanage.module.homepage.assemble.Screens.settle
import com.fenritra.scenemanage.module.main.MainScreen
import com.fenritra.scenemanage.view.MyGridView
import com.garlerix.libview.chart.CircleChartView
import com.yzq.zxinglibrary.android.CaptureActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate
import java.time.temporal.ChronoUnit

@RunWith(RobolectricTestRunner::class)
class AssembleTest : AppTest() {

    /** The assemble home of admin in project p1 (as the modules page opens it), loaded. */
    private fun home(): AssembleHomeActivity {
        // Signs in with TestServer's default user and project, the admin of p1.
        TestServer.signIn()
        return start(Intent().putExtra("type", "all"), AssembleHomeActivity::class.java).also { s ->
            settle { s.text(R.id.delay_number_tv).isNotEmpty() }
        }
    }

    /**
     * setClass points the intent at cls, so both an intent taken from a previous screen and a
     * blank one open the wanted screen.
     */
    private fun <T : Activity> start(intent: Intent, cls: Class<T>): T =
        Robolectric.buildActivity(cls, intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), cls)).setup().get()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Returns what the click started, or null when it started nothing.
     */
    private fun Activity.click(id: Int): Intent? {
        findViewById<View>(id).performClick()
        return shadowOf(this).nextStartedActivity
    }

    /** The component list a click on [id] of the home opens, loaded. */
    private fun AssembleHomeActivity.list(id: Int): ComponentListActivity =
        start(click(id)!!, ComponentListActivity::class.java).also { l -> settle { l.rows().adapter!!.itemCount > 1 } }

    private fun Activity.rows() = findViewById<RecyclerView>(R.id.data_rv_list_a)

    /**
     * The component numbers of the rows from position 1 on; position 0 is skipped, and the list
     * counts as loaded only once it has more than one row.
     */
    private fun ComponentListActivity.numbers() = (1 until rows().adapter!!.itemCount).map { row(rows(), it).findViewById<TextView>(R.id.number_tv).text.toString() }

    /** What a scan of [code] on the home opens. */
    private fun AssembleHomeActivity.scan(code: String): Intent? {
        // The right icon opens the capture screen; its result is then faked as RESULT_OK carrying
        // the code in "codedContent".
        val capture = click(R.id.right_iv)!!
        assertEquals(CaptureActivity::class.java.name, capture.component!!.className)
        shadowOf(this).receiveResult(capture, Activity.RESULT_OK, Intent().putExtra("codedContent", code))
        return shadowOf(this).nextStartedActivity
    }

    /**
     * Reads the stored record under the backend lock; single fails unless exactly one record has
     * this id.
     */
    private fun stored(id: String) = synchronized(TestServer.backend) { TestServer.backend.stored("pcComponents").map { it.asJsonObject }.single { it["id"].asString == id } }

    /**
     * Clicks row index of the latest list dialog.
     */
    private fun pick(index: Int) = (ShadowDialog.getLatestDialog() as AlertDialog).listView.let { it.performItemClick(it.adapter.getView(index, null, it), index, index.toLong()) }

    @Test
    fun statisticsByStateFromTheModulesPage() {
        // Project p2, whose four components give the counts checked below.
        val main = MainScreen.start(projectId = "p2", projectUserId = "pu2").get()
        val grid = MainScreen.feed(main).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<MyGridView>(R.id.module_gv_scene_f)
        grid.performItemClick(null, grid.adapter.count - 1, 0)
        val page = start(shadowOf(main).nextStartedActivity, SceneModuleActivity::class.java)
        val modules = page.findViewById<RecyclerView>(R.id.module_rv_a).findViewHolderForAdapterPosition(1)!!.itemView.findViewById<MyGridView>(R.id.module_gv_scene_menu_type_i)
        val at = (0 until modules.adapter.count).single { (modules.adapter.getItem(it) as Map<*, *>)["ItemText"] == "装配式管理" }
        modules.performItemClick(null, at, at.toLong())
        val screen = start(shadowOf(page).nextStartedActivity, AssembleHomeActivity::class.java)
        settle { screen.text(R.id.delay_number_tv).isNotEmpty() }

        // p2: KL-501 未生产 (late), KL-502 and KL-503 已入库, KL-504 已完成
        assertEquals("1", screen.text(R.id.delay_number_tv))
        // The chart's legend lines are private and are read by reflection; each share is count /
        // 4, so one component gives 25.00% and two give 50.00%.
        val legend = CircleChartView::class.java.getDeclaredField("valueTypeList").apply { isAccessible = true }.get(screen.findViewById(R.id.circle_view)) as List<*>
        assertEquals(listOf("未生产：1个，25.00%", "已生产：0个，0.00%", "已入库：2个，50.00%", "运输中：0个，0.00%",
                "已到场：0个，0.00%", "已安装：0个，0.00%", "已完成：1个，25.00%"), legend)
        // The activity list below the chart shows two entries.
        assertEquals(2, screen.findViewById<ListView>(R.id.dynamic_lv).adapter.count)
    }

    @Test
    fun listsComponentsByStateAndKeyword() {
        val list = home().list(R.id.component_see_tv)
        assertEquals(listOf("DHB-101", "DHB-102"), list.numbers())

        // The search screen is opened for a result, and its result intent is handed back to the
        // list to filter it.
        val ask = list.click(R.id.right_iv)!!
        val search = start(ask, ComponentSearchActivity::class.java)
        search.findViewById<View>(R.id.state_value_tv).performClick()
        // Index 1 of the state dialog is the second state, 已生产, and the keyword narrows the list
        // to YZZ-201.
        pick(1)
        search.findViewById<TextView>(R.id.title_et).text = "YZZ"
        search.findViewById<View>(R.id.query_bt).performClick()
        shadowOf(list).receiveResult(ask, Activity.RESULT_OK, shadowOf(search).resultIntent)
        settle { list.numbers() == listOf("YZZ-201") }
        assertEquals(listOf("YZZ-201"), list.numbers())
        // 已生产: started on its production date, planned into the store
        assertEquals("2025-03-02", row(list.rows(), 1).findViewById<TextView>(R.id.start_date_tv).text.toString())
    }

    @Test
    fun listsLateComponentsAndShowsOneWithItsDates() {
        val list = home().list(R.id.delay_number_rl)
        // The late list hides the search icon.
        assertEquals(View.GONE, list.findViewById<View>(R.id.right_iv).visibility)
        assertEquals(listOf("DHB-101", "WQB-401"), list.numbers())
        // A late row shows the days from its date to today; for example, ten days after 2025-03-01
        // it reads "10天".
        val late = ChronoUnit.DAYS.between(LocalDate.parse("2025-03-01"), LocalDate.now())
        assertEquals("${late}天", row(list.rows(), 1).findViewById<TextView>(R.id.start_date_tv).text.toString())

        // Row 2 is WQB-401, whose info screen loads six date rows.
        row(list.rows(), 2).performClick()
        val info = start(shadowOf(list).nextStartedActivity, ComponentInfoActivity::class.java)
        settle { info.findViewById<ListView>(R.id.date_list_lv).adapter.count == 6 }
        assertEquals("外墙板" to "运输中", info.text(R.id.name_value_tv) to info.text(R.id.now_state_value_tv))
        // The confirm button is hidden here, so the state cannot be changed from this screen.
        assertEquals(View.GONE, info.findViewById<View>(R.id.sure_bt).visibility)
        val transportDate = info.findViewById<ListView>(R.id.date_list_lv).adapter.getItem(3) as com.fenritra.scenemanage.model.ComponentDate
        assertEquals(listOf("到场日期", "2025-04-01", ""), listOf(transportDate.dateType, transportDate.expectDate, transportDate.realityDate))
    }

    @Test
    fun aScannedComponentChangesItsState() {
        val home = home()
        // A scanned ELEMENT code of the current project opens the component's info screen.
        val info = start(home.scan("{\"type\":\"ELEMENT\",\"id\":\"pc7\",\"projectId\":\"p1\"}")!!, ComponentInfoActivity::class.java)
        settle { info.text(R.id.now_state_value_tv) == "已安装" }
        info.findViewById<View>(R.id.target_state_value_tv).performClick()
        // Index 6 is the last of the seven states in legend order, 已完成; the stored state becomes
        // "6" and installDate1 becomes today's date.
        pick(6)
        info.findViewById<View>(R.id.sure_bt).performClick()
        settle { info.text(R.id.now_state_value_tv) == "已完成" }
        assertEquals("更新构件状态成功!", ShadowToast.getTextOfLatestToast())
        assertEquals("6" to LocalDate.now().toString(), stored("pc7")["state"].asString to stored("pc7")["installDate1"].asString)
    }

    @Test
    fun aScannedDeliveryNoteIsConfirmedWithTheComponentsOnIt() {
        val home = home()
        // A scanned TRANSPORT code opens the delivery note with its two components.
        val note = start(home.scan("{\"type\":\"TRANSPORT\",\"id\":\"tr1\",\"projectId\":\"p1\"}")!!, TransportListActivity::class.java)
        val lv = note.findViewById<ListView>(R.id.component_lv)
        settle { lv.adapter.count == 2 }
        // The button shows the state the note moves to next.
        assertEquals("待运输" to "运输中", note.text(R.id.now_state_value_tv) to note.text(R.id.sure_bt))
        // YZLT-301 is not loaded: unticked, it leaves the note
        lv.adapter.getView(1, null, lv).findViewById<CheckBox>(R.id.number_cb).performClick()
        // Only the ticked component is confirmed: in legend order pc4 goes to "3" (运输中), while the
        // unticked pc5 goes back to "2" (已入库) and loses its transportId, so the get returns null.
        note.findViewById<View>(R.id.sure_bt).performClick()
        settle { note.text(R.id.now_state_value_tv) == "运输中" }
        assertEquals("更新运输清单状态成功!", ShadowToast.getTextOfLatestToast())
        assertEquals(1 to "已到场", lv.adapter.count to note.text(R.id.sure_bt))
        assertEquals("3", stored("pc4")["state"].asString)
        assertEquals("2" to null, stored("pc5")["state"].asString to stored("pc5")["transportId"])
    }

    @Test
    fun codesOfAnotherProjectOrUnknownOnesOpenNothing() {
        val home = home()
        // The code is for p2 while p1 is current, so nothing opens and a toast is shown.
        assertNull(home.scan("{\"type\":\"ELEMENT\",\"id\":\"pc9\",\"projectId\":\"p2\"}"))
        assertEquals("请选择当前项目二维码...", ShadowToast.getTextOfLatestToast())
        // Text that is not JSON opens nothing and shows the other toast.
        assertNull(home.scan("hello"))
        assertEquals("无法识别该二维码...", ShadowToast.getTextOfLatestToast())
    }
}
