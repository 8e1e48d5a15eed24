/*
 * Checks the investment-control screen and its detail table for project p1 against the backend's
 * cost records. control signs in, opens the screen with no extras and waits until the month
 * figures are filled. Both tests start from it. The detail test follows the date extra the screen
 * passes on, then reads the table's private data by reflection, since the table draws its cells.
 */
package com.fenritra.scenemanage.module.homepage.costControl

import android.app.DatePickerDialog
import android.widget.TextView
import com.bin.david.form.core.SmartTable
import com.bin.david.form.data.table.TableData
import com.fenritra.scenemanage.AppTest
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.TestServer
import com.fenritra.scenemanage.model.CostInfo
import com.fenritra.scenemanage.module.homepage.assemble.Screens.settle
import com.garlerix.libview.chart.CommonBarChartView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CostTest : AppTest() {

    /** Investment control of project p1 as the modules page opens it (no extras), loaded. */
    private fun control(): CostControlActivity {
        // The default sign-in, into project p1.
        TestServer.signIn()
        // No extras, so the screen chooses its month on its own.
        val screen = Robolectric.buildActivity(CostControlActivity::class.java).setup().get()
        // The imported settle is handed a condition: the month's signed figure is no longer empty.
        settle { screen.figures()[0].isNotEmpty() }
        return screen
    }

    /**
     * Order: month signed, total signed, month paid, total paid.
     */
    private fun CostControlActivity.figures() = listOf(R.id.month_sign_number_tv_cost_control_a, R.id.total_sign_number_tv_cost_control_a,
            R.id.month_pay_number_tv_cost_control_a, R.id.total_pay_number_tv_cost_control_a).map { findViewById<TextView>(it).text.toString() }

    @Test
    fun showsAMonthsFiguresAndChartAndAnotherPickedMonth() {
        val screen = control()
        // the last month with records, summed over all cost items
        assertEquals("选择日期：2025 年 05 月", screen.findViewById<TextView>(R.id.date_tv_cost_control_a).text.toString())
        // Sums over all cost items of 2025-05.
        assertEquals(listOf("1100000.00", "3100000.00", "650000.00", "1600000.00"), screen.figures())
        val chart = screen.findViewById<CommonBarChartView>(R.id.cost_info_bar_chart_cost_control_a)
        assertEquals(listOf("建筑安装工程费", "工程建设其他费"), chart.xValueList)
        // Two series over the two items, with one value per item in each series.
        assertEquals(listOf(listOf(5000000f, 600000f), listOf(800000f, 50000f)), chart.yValueList)

        screen.findViewById<TextView>(R.id.date_tv_cost_control_a).performClick()
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePicker months count from 0, so 3 picks April 2025.
        dialog.updateDate(2025, 3, 1)
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick()
        // The wait ends once April's month signed figure shows.
        settle { screen.figures()[0] == "1500000.00" }
        assertEquals(listOf("1500000.00", "2000000.00", "700000.00", "950000.00"), screen.figures())
    }

    @Test
    fun showsTheMonthsDetailPerCostItem() {
        val screen = control()
        screen.findViewById<TextView>(R.id.cost_info_tv_cost_control_a).performClick()
        val opened = shadowOf(screen).nextStartedActivity
        // The detail screen receives the shown month as yyyy-MM.
        assertEquals("2025-05", opened.getStringExtra("date"))
        val info = Robolectric.buildActivity(CostInfoActivity::class.java, opened).setup().get()
        // SmartTable keeps its data in a private field, read here by reflection.
        val field = SmartTable::class.java.getDeclaredField("tableData").apply { isAccessible = true }
        val table = info.findViewById<SmartTable<CostInfo>>(R.id.table_cost_info_a)
        // The field stays null until the detail request answers.
        settle { field.get(table) != null }
        @Suppress("UNCHECKED_CAST") val data = field.get(table) as TableData<CostInfo>
        assertEquals("截止2025年05月（单位：元）", data.tableName)
        // Names are indented by level: two spaces for an item, four for a sub-item under it.
        assertEquals(listOf("  建筑安装工程费", "    土建工程", "    安装工程", "  工程建设其他费", "    监理费", "    设计费"), data.t.map { it.costName })
        // Row 1 is the first sub-item, 土建工程.
        val building = data.t[1]
        // Fields in order: common cost, month signed, total signed, month paid, total paid.
        assertEquals(listOf("3000000.00", "300000.00", "1500000.00", "400000.00", "1000000.00"),
                listOf(building.costCommon, building.monthSign, building.totalSign, building.monthPay, building.totalPay))
    }
}
