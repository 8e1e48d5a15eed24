/*
 * Wraps an XCL-Charts doughnut chart in a custom view whose data is loaded and styled through
 * initView, sized in onSizeChanged and drawn in render. lPieData is the one list handed to the
 * chart as its data source, so selection flags changed on a tap act directly on what the chart
 * draws. The release point of a touch is mapped back to a slice, which is marked selected while
 * the others are cleared, and the view then redraws.
 */
package com.fenritra.scenemanage.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import java.util.LinkedList
import org.xclcharts.chart.DountChart
import org.xclcharts.chart.PieData
import org.xclcharts.renderer.XEnum

class RoundChartView : DemoView {
    private val chart = DountChart()
    internal var lPieData = LinkedList<PieData>()

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {}

    /**
     * Data is copied before chartRender runs because chartRender passes lPieData to the chart; a
     * later call replaces the contents of that same list.
     */
    fun initView(lPieDataList: LinkedList<PieData>) {
        chartDataSet(lPieDataList)
        chartRender()
    }

    //必须重写
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        //图所占范围大小
        chart.setChartRange(w.toFloat(), h.toFloat())
    }

    private fun chartRender() {
        try {
            // Exceptions here are logged and swallowed, so a failure leaves the chart partly
            // configured; the bottom padding is the default value plus 30.
            val pieDefaultSpadding = pieDefaultSpadding
            //内边距
            chart.setPadding(pieDefaultSpadding[0], pieDefaultSpadding[1], pieDefaultSpadding[2], pieDefaultSpadding[3] + 30)
            //设置绘图数据
            chart.setDataSource(lPieData)

            //标签显示(隐藏，显示在中间，显示在扇区外面,引出线带标签)
            chart.labelStyle = XEnum.SliceLabelStyle.INSIDE
            chart.labelPaint!!.color = Color.BLACK

            //图例显示(隐藏，水平显示，垂直显示)
            val legend = chart.plotLegend
            legend!!.show()
            legend!!.type = XEnum.LegendType.ROW //设置对齐方式
            legend!!.horizontalAlign = XEnum.HorizontalAlign.CENTER
            legend!!.verticalAlign = XEnum.VerticalAlign.BOTTOM
            //显示边框
            legend!!.showBox()
            //设置边框类型
            legend!!.box!!.borderRectType = XEnum.RectType.RECT

            //内环大小占比(饼图请忽略此设置)
            chart.innerRadius = 0.5f
            chart.saveLabelsPosition(XEnum.LabelSaveType.ALL)
            chart.ActiveListenItemClick()//允许执行监听
            chart.showClikedFocus()//显示选中
            chart.innerRadius = 0.6f
        } catch (e: Exception) {
            Log.e("RoundChartView", e.toString())
        }

    }

    private fun chartDataSet(lPieDataList: LinkedList<PieData>) {
        // Clearing and refilling, rather than reassigning, keeps the chart pointing at the same
        // list object.
        lPieData.clear()
        lPieData.addAll(lPieDataList)
    }

    override fun render(canvas: Canvas) {
        try {
            //渲染所有
            chart.render(canvas)
        } catch (e: Exception) {
            Log.e("RoundChartView", e.toString())
        }

    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        super.onTouchEvent(event)
        // Returning true for every event keeps the view receiving the rest of each gesture, which
        // is how ACTION_UP reaches this check.
        if (event.action == MotionEvent.ACTION_UP) {
            //发生了onclick行为，参数为对应的坐标,根据图形做处理
            triggerClick(event.x, event.y)
        }

        return true
    }

    //触发监听
    private fun triggerClick(x: Float, y: Float) {
        //无效的点击事件触发区域
        if (!chart.listenItemClickStatus) return

        //返回位置记录对象，存储了相关位置的x,y坐标值
        val record = chart.getPositionRecord(x, y) ?: return

        val lPdata = lPieData[record.dataID]

        //设置选中状态
        var flag = true
        // Example with three slices and slice 0 selected: a tap on slice 2 clears 0 and 1, selects
        // 2 and redraws. Tapping slice 2 again finds it already selected, stops the loop and skips
        // the redraw.
        for (i in lPieData.indices) {
            val p = lPieData[i]
            if (i == record.dataID) {
                if (p.selected) {
                    //区域已经处于选中状态
                    flag = false
                    break
                } else {
                    p.selected = true
                }
            } else {
                p.selected = false
            }
        }

        if (flag) invalidate()
    }
}
