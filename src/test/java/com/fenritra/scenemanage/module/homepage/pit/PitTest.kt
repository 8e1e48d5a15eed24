/*
 * Robolectric tests of the pit monitoring screens for project p1. They cover the PitHomeActivity
 * overview and its per-day item list, the MonitorListActivity item chooser and its sortable point
 * table, AlarmPointActivity, and the pages of PointActivity. Helpers sign in and open a screen,
 * then wait with settle for a shown value before asserting. List rows are read through their
 * adapters rather than as laid-out views, and dates are chosen through the same date dialog a user
 * would use. Started activities are checked through the intents the shadows record, not by running
 * those activities.
 */
package com.fenritra.scenemanage.module.homepage.pit

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.DatePicker
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.model.MonitorItem
import com.fenritra.scenemanage.model.Point
import com.fenritra.scenemanage.module.common.Gallery
import com.fenritra.scenemanage.module.common.WebViewActivity
import com.fenritra.scenemanage.module.homepage.RecordTest
import com.fenritra.scenemanage.module.homepage.check.row
import com.fenritra.scenemanage.module.homepage.monitor.fromHome
import com.fenritra.scenemanage.module.homepage.pit.point.PointActivity
import com.fenritra.scenemanage.module.homepage.pit.point.PointDataFragment
import com.fenritra.scenemanage.module.homepage.pit.point.PointInfoActivity
import com.fenritra.scenemanage.module.homepage.pit.point.PointInfoFragment
import com.fenritra.scenemanage.module.homepage.pit.point.PointSurveyFragment
import com.garlerix.libview.chart.LineChartView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PitTest : RecordTest() {

    /** The texts under [id] of a list view's rows, its headers left out. */
    private fun ListView.texts(id: Int) = (headerViewsCount until adapter.count).map { adapter.getView(it, null, this).findViewById<TextView>(id).text.toString() }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Picks the day in the date dialog [field] opens and confirms it. */
    private fun pickDate(field: View, year: Int, month: Int, day: Int) {
        // Clicking the field must open the dialog first, because the dialog is then taken as the
        // latest one shown.
        field.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // DatePicker months run from zero, so the test's one-based month is lowered by one. For
        // example, 2025, 5, 29 becomes updateDate(2025, 4, 29).
        Gallery.find(dialog.window!!.decorView, DatePicker::class.java)!!.updateDate(year, month - 1, day)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    /** The pit home page of project p1 once its last monitoring day is shown, and its header. */
    private fun home(): Pair<PitHomeActivity, View> {
        // The header is the list adapter's position 0. Once it shows 2025-05-31, all following
        // assertions read values for that last monitoring day.
        signIn("u1", "admin", "p1", "pu1", "JS")
        val screen = open(PitHomeActivity::class.java, Intent())
        val list = screen.findViewById<ListView>(R.id.alarm_point_data_lv_pit_home_a)
        val header = list.adapter.getView(0, null, list)
        settle { header.text(R.id.date_point_info_tv_pit_home_a) == "监测日期 2025-05-31" }
        return screen to header
    }

    /** The point screen of [point] (as the point lists open it), its first page's fragment loaded. */
    private fun point(id: String, type: String, kind: String): PointActivity {
        // Only the fields the point screen needs are filled in, and number repeats the id.
        val p = Point().apply { PRJ_POINTS_UID = id; JC_TYPE_UID = type; number = id; pointType = kind }
        return open(PointActivity::class.java, Intent().putExtra("point", p))
    }

    private fun <T : Fragment> PointActivity.page(cls: Class<T>): T {
        // Waits until a fragment of the wanted class is attached and has a view, since the pager
        // may create its pages later than the activity.
        settle { supportFragmentManager.fragments.any { cls.isInstance(it) && it.view != null } }
        return cls.cast(supportFragmentManager.fragments.first { cls.isInstance(it) })!!
    }

    @Test
    fun overviewCountsAlarmsPerDayOfTheLastTwoWeeks() {
        assertEquals(PitHomeActivity::class.java.name, fromHome("工程监测").component!!.className)
        val (screen, header) = home()
        // The header covers fifteen days, from 2025-05-17 to 2025-05-31 inclusive. The chart's
        // fifteen x values below match that span.
        assertEquals("2025-05-17 至 2025-05-31", header.text(R.id.week_date_tv_pit_home_a))
        // The alarm count 2 and the expected-alarm count 4 match the numbers of rows that
        // AlarmPointActivity lists for types B and Y in a later test.
        assertEquals(listOf("2", "4"), listOf(R.id.alarm_point_number_tv_pit_home_a, R.id.expect_alarm_point_number_tv_pit_home_a).map { header.text(it) })
        // ZQ1 was in alarm at its previous reading too
        assertEquals("ZQ1", header.text(R.id.continuity_alarm_point_tv_pit_home_a))
        assertEquals("桩顶水平位移", header.text(R.id.continuity_alarm_project_tv_pit_home_a))
        val chart = header.findViewById<LineChartView>(R.id.week_alarm_chart_pit_home_a)
        assertEquals(15, chart.xValueList.size)
        // The last four days, 05-28 to 05-31, hold 0, 1, 0 and 2 alarms. The final 2 is the same
        // as the header's alarm count.
        assertEquals(listOf(0f, 1f, 0f, 2f), chart.yValues[0].takeLast(4))
        // an alarm count opens that day's alarm points
        header.findViewById<View>(R.id.alarm_point_number_tv_pit_home_a).performClick()
        val alarms = shadowOf(screen).nextStartedActivity
        // The day passed on is the header's last monitoring day, together with type B.
        assertEquals(listOf("B", "2025-05-31"), listOf(alarms.getStringExtra("type"), alarms.getStringExtra("date")))
    }

    @Test
    fun monitorItemsOfAChosenDayAreShownAndOpenTheirPoints() {
        val (screen, header) = home()
        val list = screen.findViewById<ListView>(R.id.alarm_point_data_lv_pit_home_a)
        pickDate(header.findViewById(R.id.point_data_date_tv_pit_home_a), 2025, 5, 29)
        // Waiting for the first row's value to change to 8.00 shows that the reload for 05-29 has
        // arrived.
        settle { list.texts(R.id.value2_tv_monitor_item_i).firstOrNull() == "8.00" }
        assertEquals(listOf("桩顶水平位移", "地表沉降", "深层水平位移", "支撑轴力", "地下水位"), list.texts(R.id.number_tv_monitor_item_i))
        assertEquals(listOf("报警", "正常", "预警", "正常", "正常"), list.texts(R.id.value6_tv_monitor_item_i))
        assertEquals(listOf("ZQ1", "14.00"), listOf(R.id.value3_tv_monitor_item_i, R.id.value4_tv_monitor_item_i).map { list.texts(it)[0] })
        // Position 4 counts the single header view at position 0, so it hits the fourth item in
        // the list above.
        list.performItemClick(null, 4, 0)
        val opened = shadowOf(screen).nextStartedActivity
        assertEquals("支撑轴力", (opened.getSerializableExtra("monitorItem") as MonitorItem).monitorItemName)
        // The pit's model path travels with the chosen item. The same id reappears as the fileId
        // in the viewer URL of a later test.
        assertEquals("jk-p1-pit", opened.getStringExtra("modelPath"))
    }

    /** The point list as the pit home page's right icon opens it, its monitor items shown. */
    private fun monitorList(): MonitorListActivity {
        val (home, _) = home()
        click(home, R.id.right_iv)
        val screen = next(home, MonitorListActivity::class.java)
        // Five rows mean the monitor items have loaded. These are the same five items the home
        // list shows.
        settle { screen.findViewById<RecyclerView>(R.id.data_rv_list_a).adapter!!.itemCount == 5 }
        return screen
    }

    @Test
    fun monitorItemsAreOfferedToChooseFrom() {
        val screen = monitorList()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.monitor_rl_monitor_a).visibility)
        val items = screen.findViewById<RecyclerView>(R.id.data_rv_list_a)
        assertEquals(listOf("桩顶水平位移", "地表沉降", "深层水平位移", "支撑轴力", "地下水位"),
            (0 until 5).map { items.row(it).findViewById<TextView>(R.id.title_tv_item_select_view).text.toString() })
    }

    @Test
    fun pointsOfAnItemAreShownForADateAndSorted() {
        val screen = monitorList()
        screen.findViewById<RecyclerView>(R.id.data_rv_list_a).row(0).performClick()
        val points = screen.findViewById<ListView>(R.id.monitor_data_lv_monitor_a)
        // Four rows are one row of column heads, whose number cell is empty, and three points.
        settle { points.texts(R.id.number_tv_monitor_item_i).size == 4 }
        // its last reading day, a row of column heads, then the points by number
        assertEquals("2025-05-31", text(screen, R.id.date_tv_monitor_a))
        assertEquals(listOf("", "ZQ1", "ZQ2", "ZQ3"), points.texts(R.id.number_tv_monitor_item_i))
        // The column-head row takes the first entry of every column, so each list starts with that
        // column's heading.
        assertEquals(listOf("累计", "32.00", "7.00", "21.00"), points.texts(R.id.value5_tv_monitor_item_i))
        click(screen, R.id.center_iv)
        // Choosing a sort from the centre icon's menu reorders the points. ZQ3 now comes before
        // ZQ2.
        choose("本次水平位移降序")
        settle { points.texts(R.id.number_tv_monitor_item_i) == listOf("", "ZQ1", "ZQ3", "ZQ2") }
        pickDate(screen.findViewById(R.id.date_tv_monitor_a), 2025, 5, 29)
        // After the date changes to 05-29, the descending order still holds: 8.00, 6.00, 2.00.
        settle { points.texts(R.id.value4_tv_monitor_item_i) == listOf("本次", "8.00", "6.00", "2.00") }
        assertEquals("2025-05-29", text(screen, R.id.date_tv_monitor_a))
        // the item's points in the model viewer
        click(screen, R.id.browse_iv_monitor_a)
        val url = shadowOf(screen).nextStartedActivity.getStringExtra("url")!!
        // The viewer URL carries the pit's model file id and the chosen item's id, joined by a
        // double ampersand.
        assertTrue(url.endsWith("cpmi-api/JKViewer/viewer.html?fileId=jk-p1-pit&&pointId=it1"))
        // a point row opens the point
        points.performItemClick(null, 2, 0)
        // ZQ1 heads the point rows both by number and in the descending order chosen above.
        assertEquals("ZQ1", (shadowOf(screen).nextStartedActivity.getSerializableExtra("point") as Point).PRJ_POINTS_UID)
    }

    @Test
    fun anotherItemsPointsComeByNumberAgain() {
        val screen = monitorList()
        val items = screen.findViewById<RecyclerView>(R.id.data_rv_list_a)
        val points = screen.findViewById<ListView>(R.id.monitor_data_lv_monitor_a)
        items.row(1).performClick()
        settle { points.texts(R.id.number_tv_monitor_item_i).size == 3 }
        click(screen, R.id.center_iv)
        choose("累计垂直位移降序")
        // Sorting item 1 in descending order puts DB2 ahead of DB1.
        settle { points.texts(R.id.number_tv_monitor_item_i) == listOf("", "DB2", "DB1") }
        // Reopening the chooser and taking item 0 brings its points back in number order, so the
        // sort chosen for the earlier item does not carry over.
        click(screen, R.id.right_iv)
        items.row(0).performClick()
        settle { points.texts(R.id.number_tv_monitor_item_i).size == 4 }
        assertEquals(listOf("", "ZQ1", "ZQ2", "ZQ3"), points.texts(R.id.number_tv_monitor_item_i))
    }

    @Test
    fun alarmAndExpectedAlarmPointsOfADayAreListed() {
        signIn("u1", "admin", "p1", "pu1", "JS")
        // Type B asks for alarm points and type Y for expected-alarm points, each for the given
        // day.
        val alarms = open(AlarmPointActivity::class.java, Intent().putExtra("type", "B").putExtra("date", "2025-05-31"))
        val rows = alarms.findViewById<RecyclerView>(R.id.data_rv_list_a)
        settle { rows.adapter!!.itemCount == 2 }
        assertEquals("报警测点", text(alarms, R.id.title_tv_toolbar))
        assertEquals(listOf("ZQ1" to "累计变化量报警", "ZQ3" to "单次变化量报警"), (0 until 2).map {
            rows.row(it).findViewById<TextView>(R.id.number_tv_alarm_point_i).text.toString() to rows.row(it).findViewById<TextView>(R.id.alarm_type_tv_alarm_point_i).text.toString()
        })
        rows.row(0).performClick()
        val point = shadowOf(alarms).nextStartedActivity.getSerializableExtra("point") as Point
        // The row's Point carries the point id, the monitoring type id and the item name, which
        // are the fields the point helper fills in.
        assertEquals(listOf("ZQ1", "1", "桩顶水平位移"), listOf(point.PRJ_POINTS_UID, point.JC_TYPE_UID, point.pointType))
        val expected = open(AlarmPointActivity::class.java, Intent().putExtra("type", "Y").putExtra("date", "2025-05-31"))
        val rowsY = expected.findViewById<RecyclerView>(R.id.data_rv_list_a)
        settle { rowsY.adapter!!.itemCount == 4 }
        assertEquals(listOf("DB1", "CX1", "ZL1", "SW1"), (0 until 4).map { rowsY.row(it).findViewById<TextView>(R.id.number_tv_alarm_point_i).text.toString() })
    }

    @Test
    fun aPointsReadingsAreShownBetweenTwoDates() {
        signIn("u1", "admin", "p1", "pu1", "JS")
        val data = point("ZQ1", "1", "位移").page(PointDataFragment::class.java)
        val view = data.requireView()
        val list = view.findViewById<ListView>(R.id.point_data_lv_point_data_f)
        settle { list.adapter.count == 4 }
        // The default range is the same two-week window the home page shows.
        assertEquals(listOf("2025-05-17", "2025-05-31"), listOf(R.id.start_date_tv_point_data_f, R.id.end_date_tv_point_data_f).map { view.text(it) })
        assertEquals(listOf("0.00", "6.00", "14.00", "32.00"), list.texts(R.id.all_change_tv))
        assertEquals(listOf("0.00", "3.00", "4.00", "9.00"), list.texts(R.id.rate_tv))
        val chart = view.findViewById<LineChartView>(R.id.point_data_chart_point_data_f)
        // The chart plots the cumulative changes from the list, one value per reading.
        assertEquals(listOf(0f, 6f, 14f, 32f), chart.yValues[0])
        pickDate(view.findViewById(R.id.start_date_tv_point_data_f), 2025, 5, 28)
        settle { list.adapter.count == 2 }
        // Moving the start to 05-28 leaves two readings in range, and both the list and the chart
        // x axis shrink to them.
        assertEquals(listOf("2025-05-29", "2025-05-31"), list.texts(R.id.test_time_tv))
        assertEquals(listOf("2025-05-29", "2025-05-31"), chart.xValueList)
    }

    @Test
    fun anInclinometersCurveIsShownPerDepth() {
        signIn("u1", "admin", "p1", "pu1", "JS")
        val survey = point("CX1", "3", "测斜").page(PointSurveyFragment::class.java)
        val view = survey.requireView()
        val list = view.findViewById<ListView>(R.id.point_data_lv_point_data_f)
        settle { list.adapter.count == 5 }
        // The two column heads show the dates of the readings being compared, and the list holds
        // one row per depth from 2.0 to 10.0.
        assertEquals(listOf("2025-05-25", "2025-05-31"), listOf(R.id.single_change_tv, R.id.all_change_tv).map { view.text(it) })
        assertEquals(listOf("2.0", "4.0", "6.0", "8.0", "10.0"), list.texts(R.id.test_time_tv))
        assertEquals(listOf("15.00", "11.00", "6.00", "3.00", "1.00"), list.texts(R.id.all_change_tv))
        pickDate(view.findViewById(R.id.start_date_tv_point_data_f), 2025, 5, 28)
        // A start of 05-28 moves the compared earlier reading to 05-29, and the single-change
        // column is refilled for that date.
        settle { view.text(R.id.single_change_tv) == "2025-05-29" }
        assertEquals(listOf("9.00", "7.00", "4.00", "2.00", "1.00"), list.texts(R.id.single_change_tv))
    }

    @Test
    fun aPointsInfoAndBreakRecordsAreShown() {
        signIn("u1", "admin", "p1", "pu1", "JS")
        val screen = point("DB2", "2", "位移")
        // Page 1 of the pager is the info page. Selecting it lets the info fragment be created and
        // loaded.
        screen.findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        val info = screen.page(PointInfoFragment::class.java).requireView()
        settle { info.text(R.id.point_state_tv_point_info_f) == "状态：已破坏" }
        assertEquals("监测项目名称：地表沉降", info.text(R.id.monitor_project_name_tv_point_info_f))
        val breaks = info.findViewById<ListView>(R.id.break_record_lv_point_info_f)
        settle { breaks.adapter.count == 1 }
        assertEquals(listOf("材料堆放压占"), breaks.texts(R.id.break_reason_tv_break_record_i))
        info.findViewById<View>(R.id.point_info_more_tv_point_info_f).performClick()
        // The more link starts the full info screen, which shows the point's alarm thresholds and
        // the monitoring company.
        val details: Activity = next(screen, PointInfoActivity::class.java)
        assertEquals(listOf("单次报警值：8mm", "累计报警值：30mm", "单位：华东岩土监测有限公司"),
            listOf(R.id.single_warning_value_tv_point_info_f, R.id.all_warning_value_tv_point_info_f, R.id.company_tv_point_info_f).map { text(details, it) })
    }
}
