/*
 * Tests the project statistics of p2: the totals table, the donut charts and three trend charts
 * over a date range. statistics opens the module from the all-modules page and waits for the
 * table's 4 rows. pick drives the date dialog, and then waits until all three trend charts span
 * the new range. The screens opened are destroyed by closeAll after each test.
 */
package com.fenritra.scenemanage.module.homepage.count

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.DatePicker
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.fenritra.scenemanage.AppTest
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.module.homepage.condition.closeAll
import com.fenritra.scenemanage.module.homepage.condition.findAll
import com.fenritra.scenemanage.module.homepage.condition.openFromHome
import com.fenritra.scenemanage.module.homepage.condition.settle
import com.garlerix.libview.chart.LineChartView
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CountTest : AppTest() {

    /**
     * closeAll destroys the screens openFromHome and next recorded, so none outlives the test.
     */
    @After
    fun close() = closeAll()

    /** The statistics of project p2 (城东学校), from the all-modules page. */
    private fun statistics(): View {
        // Signed in as u1 in project p2, user pu2.
        val screen = openFromHome("项目统计", CountActivity::class.java, projectId = "p2", projectUserId = "pu2")
        // The statistics are a fragment in main_fl_count_a; the tests read its view.
        val view = screen.supportFragmentManager.findFragmentById(R.id.main_fl_count_a)!!.requireView()
        // Loaded once the table has its header row and three data rows.
        settle { view.findViewById<ListView>(R.id.count_data_lv_count_f).adapter.count == 4 }
        return view
    }

    private fun chart(view: View, id: Int) = view.findViewById<LineChartView>(id)

    /** Picks [date] in the date dialog a tap on [field] opens. */
    private fun pick(view: View, field: Int, date: LocalDate) {
        view.findViewById<View>(field).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.window!!.decorView.findAll(DatePicker::class.java).single().updateDate(date.year, date.monthValue - 1, date.dayOfMonth)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // A rejected date leaves the dialog open, so there is no new range to wait for. The caller
        // then dismisses the dialog itself.
        if (dialog.isShowing) return
        // the three trends of the new range answered
        val range = listOf(R.id.date_start_tv_count_f, R.id.date_end_tv_count_f).map { view.findViewById<TextView>(it).text.toString() }
        // Each trend's x axis must run from the shown start date to the shown end date. This keeps
        // an answer for the old range from ending the wait.
        settle { listOf(R.id.total_condition_lc_count_f, R.id.publish_condition_lc_count_f, R.id.state_condition_lc_count_f)
            .all { chart(view, it).xValueList.let { x -> x.isNotEmpty() && listOf(x.first(), x.last()) == range } } }
    }

    @Test
    fun totalsByTypeAndStateAsTheBackendCountsThem() {
        val view = statistics()
        val table = view.findViewById<ListView>(R.id.count_data_lv_count_f)
        // Reads the label and five value cells of each of the 4 rows.
        val rows = (0 until 4).map { i ->
            val row = table.adapter.getView(i, null, table)
            listOf(R.id.number_tv_monitor_item_i, R.id.value1_tv_monitor_item_i, R.id.value2_tv_monitor_item_i, R.id.value3_tv_monitor_item_i,
                R.id.value4_tv_monitor_item_i, R.id.value5_tv_monitor_item_i).map { row.findViewById<TextView>(it).text.toString() }
        }
        // p2: quality new, safety processing, civilization closed, progress closed (photo reports not counted)
        assertEquals(listOf("类型", "全部", "进度", "质量", "安全", "文明"), rows[0])
        assertEquals(listOf("未完成", "2", "0", "1", "1", "0"), rows[1])
        assertEquals(listOf("已关闭", "2", "1", "0", "0", "1"), rows[2])
        // 累计 is 未完成 plus 已关闭 in each column; for example, 全部 is 2 + 2 = 4.
        assertEquals(listOf("累计", "4", "1", "1", "1", "1"), rows[3])
        // The donuts and a trend chart draw
        for (id in listOf(R.id.type_rcv_count_f, R.id.state_rcv_count_f, R.id.total_condition_lc_count_f)) {
            val chart = view.findViewById<View>(id)
            chart.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
            chart.layout(0, 0, 1080, 600)
            // Measures, lays out and draws each chart onto a 1080×600 bitmap. A throw while
            // drawing fails the test.
            chart.draw(Canvas(Bitmap.createBitmap(1080, 600, Bitmap.Config.ARGB_8888)))
        }
    }

    @Test
    fun trendsOverAChosenRangeOfAtMostAYear() {
        val view = statistics()
        val from = LocalDate.of(2025, 5, 1)
        val to = LocalDate.of(2025, 5, 7)
        pick(view, R.id.date_start_tv_count_f, from)
        // Start 2025-05-01 with the current end is more than a year apart, so it is refused with
        // this toast.
        assertEquals("日期间隔不能超过一年", ShadowToast.getTextOfLatestToast())
        (ShadowDialog.getLatestDialog() as AlertDialog).dismiss()
        // Back a year at a time: the start, then the end down to it
        var end = LocalDate.parse(view.findViewById<TextView>(R.id.date_end_tv_count_f).text)
        // Moves the start back at most a year from the current end, then brings the end down to
        // that start, until the start reaches 2025-05-01. With an end of 2027-03-10, for example,
        // the start goes to 2026-03-10 and the end follows it; the next start would be 2025-03-10,
        // which is before the target, so maxOf picks 2025-05-01 and the loop stops.
        while (true) {
            val start = maxOf(from, end.minusYears(1))
            pick(view, R.id.date_start_tv_count_f, start)
            if (start == from) break
            end = start
            pick(view, R.id.date_end_tv_count_f, end)
        }
        // Only once the start is 2025-05-01 can the end come down to 2025-05-07.
        pick(view, R.id.date_end_tv_count_f, to)
        assertEquals("2025-05-07", view.findViewById<TextView>(R.id.date_end_tv_count_f).text.toString())

        val state = chart(view, R.id.state_condition_lc_count_f)
        // One x value per day, 05-01 to 05-07.
        assertEquals((1..7).map { "2025-05-0$it" }, state.xValueList)
        // all / new / processing / closed at the end of each day
        assertEquals(listOf(listOf(0, 1, 2, 2, 3, 4, 4), listOf(0, 1, 2, 1, 1, 1, 1), listOf(0, 0, 0, 1, 1, 1, 1), listOf(0, 0, 0, 0, 1, 2, 2)),
            state.yValues.map { s -> s.map { it.toInt() } })
        // reported each day: all / progress / quality / safety / civilization
        assertEquals(listOf(listOf(0, 1, 1, 0, 1, 1, 0), listOf(0, 0, 0, 0, 0, 1, 0), listOf(0, 1, 0, 0, 0, 0, 0), listOf(0, 0, 1, 0, 0, 0, 0), listOf(0, 0, 0, 0, 1, 0, 0)),
            chart(view, R.id.publish_condition_lc_count_f).yValues.map { s -> s.map { it.toInt() } })

        // By month: the totals so far per type
        view.findViewById<View>(R.id.total_month_rg_count_f).performClick()
        // The by-month switch above changes this chart to one point per month.
        val total = chart(view, R.id.total_condition_lc_count_f)
        settle { total.xValueList == listOf("2025-05") }
        // Each of the four type series holds one value, 1 for 2025-05.
        assertEquals(listOf(1, 1, 1, 1), total.yValues.map { it.single().toInt() })
    }
}
