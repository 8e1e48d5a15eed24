/*
 * Draws a grouped bar chart: each onDraw resets the paint, derives a Y-axis maximum and label step
 * from every value in yValueList, and, if any group exists, draws the legend, both axes with
 * labels and then the bars. Callers fill the public lists (yValueList groups, xValueList labels,
 * typeValueList and typeColorList legend), and nothing here redraws when they change. All geometry
 * comes from the dp-based margins set in each constructor, with the plot area running from
 * marginBig on the left to marginLarge short of the right and bottom edges.
 */
package com.garlerix.libview.chart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import com.garlerix.libutils.common.DensityUtils

/**
 * 通用柱形图
 */
class CommonBarChartView : View {

    /**
     * Set only at the start of onDraw; drawChart and drawLine dereference it with !!, so they must
     * run after that assignment.
     */
    private var mCanvas: Canvas? = null

    //坐标轴外边距
    private var marginBig = 0f
    private var marginLarge = 0f
    private var marginLong = 0f
    private var marginMiddle = 0f
    private var marginMedium = 0f
    private val marginShort: Float = DensityUtils.dip2px(context, 8f).toFloat()
    private val marginLittle: Float = DensityUtils.dip2px(context, 4f).toFloat()

    var xStrokeWidth = 2
    var xColor = Color.GRAY
    var xTextSize = 0
    var yStrokeWidth = 2
    var yColor = Color.GRAY
    var yTextSize = 0

    //比例尺，是否显示
    var isShowScale = false

    /**
     * After initValue, valueSize is the top of the Y axis in data units and spaceValue is the step
     * between printed Y labels.
     */
    private var valueSize = 5 //最大刻度值
    private var spaceValue = 1 //刻度梯度值
    private val mPaint: Paint = Paint()

    //Y轴数据
    val yValueList: MutableList<MutableList<Float>> = ArrayList()
    //X轴数据
    val xValueList: MutableList<String> = ArrayList()
    //类型定义值、颜色值（多个分类）
    val typeValueList: MutableList<String> = ArrayList()
    /**
     * Matched to bars by position: bar j of every group and legend entry j both take
     * typeColorList[j].
     */
    val typeColorList: MutableList<Int> = ArrayList()

    /**
     * All three constructors set the same margins and text sizes.
     */
    constructor(context: Context) : super(context) {
        marginMedium = DensityUtils.dip2px(getContext(), 12f).toFloat()
        marginMiddle = DensityUtils.dip2px(getContext(), 16f).toFloat()
        marginLong = DensityUtils.dip2px(getContext(), 24f).toFloat()
        marginLarge = DensityUtils.dip2px(getContext(), 32f).toFloat()
        marginBig = DensityUtils.dip2px(getContext(), 40f).toFloat()
        xTextSize = DensityUtils.sp2px(getContext(), 11f)
        yTextSize = DensityUtils.sp2px(getContext(), 12f)
    }

    constructor(context: Context?, attrs: AttributeSet) : super(context, attrs) {
        marginMedium = DensityUtils.dip2px(getContext(), 12f).toFloat()
        marginMiddle = DensityUtils.dip2px(getContext(), 16f).toFloat()
        marginLong = DensityUtils.dip2px(getContext(), 24f).toFloat()
        marginLarge = DensityUtils.dip2px(getContext(), 32f).toFloat()
        marginBig = DensityUtils.dip2px(getContext(), 40f).toFloat()
        xTextSize = DensityUtils.sp2px(getContext(), 11f)
        yTextSize = DensityUtils.sp2px(getContext(), 12f)
    }

    constructor(context: Context?, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        marginMedium = DensityUtils.dip2px(getContext(), 12f).toFloat()
        marginMiddle = DensityUtils.dip2px(getContext(), 16f).toFloat()
        marginLong = DensityUtils.dip2px(getContext(), 24f).toFloat()
        marginLarge = DensityUtils.dip2px(getContext(), 32f).toFloat()
        marginBig = DensityUtils.dip2px(getContext(), 40f).toFloat()
        xTextSize = DensityUtils.sp2px(getContext(), 11f)
        yTextSize = DensityUtils.sp2px(getContext(), 12f)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        mCanvas = canvas
        canvas.drawColor(Color.TRANSPARENT)
        initView()
        // initValue returns false when there are no groups, so the canvas is left empty.
        if (initValue()) {
            drawChart()
            drawLine()
        }
    }

    private fun initView() {
        mPaint.setAntiAlias(true)
        mPaint.style = Paint.Style.FILL
    }

    /**
     * Flattens all groups into one list, asks ChartUtil for a rough size, picks a step from it,
     * then asks ChartUtil again for the axis maximum using that step.
     */
    private fun initValue(): Boolean {
        if (yValueList.size == 0) {
            return false
        }
        val tempValueList: MutableList<Float> = ArrayList()
        for (list in yValueList) {
            tempValueList.addAll(list)
        }
        valueSize = ChartUtil.getValueSize(tempValueList)
        // Example: a rough size of 73 falls in the 100 band, so labels are printed every 10 units.
        spaceValue = when {
            valueSize <= 50 -> 5
            valueSize <= 100 -> 10
            valueSize <= 500 -> 50
            valueSize <= 1000 -> 100
            valueSize <= 5000 -> 500
            else -> 1000
        }
        valueSize = ChartUtil.getMaxValue(tempValueList, spaceValue)
        // Keeps the axis maximum above zero, since drawChart and drawLine divide the axis height
        // by valueSize.
        if (valueSize == 0) {
            valueSize += 5
        }
        return true
    }

    private fun drawChart() {
        //类型
        if (typeValueList.size > 0) {
            mPaint.strokeWidth = xStrokeWidth.toFloat()
            mPaint.textSize = xTextSize.toFloat()
            // Legend entries run left to right from 2 * marginBig; each text starts marginLong
            // after the end of the previous one, with its colour swatch drawn in the gap just left
            // of the text.
            var tempPx = marginBig * 2
            for (i in typeValueList.indices) {
                mPaint.color = Color.BLACK
                var currentX = marginLong + tempPx
                tempPx = currentX + mPaint.measureText(typeValueList[i])
                mCanvas!!.drawText(typeValueList[i], currentX, marginLarge, mPaint)
                // Without a colour for this entry, the swatch keeps the black set for the text.
                if (typeColorList.size > i) {
                    mPaint.color = typeColorList[i]
                }
                //画矩形
                mCanvas!!.drawRect(currentX - marginMiddle, marginLong,
                    currentX - marginLittle, marginLarge, mPaint)
            }
        }

        mPaint.strokeWidth = xStrokeWidth.toFloat()
        mPaint.textSize = xTextSize.toFloat()
        mPaint.color = xColor
        //画X轴
        mCanvas!!.drawLine(marginBig, height - marginLarge, width - marginLarge,
            height - marginLarge, mPaint)
        // Width of one X slot; label i is centred in slot i.
        val xRegion = (width - marginBig - marginLarge) / xValueList.size
        //写X轴文字及坐标
        for (i in xValueList.indices) {
            // Labels under five characters are drawn on a single line below the axis.
            if (xValueList[i].length < 5) {
                val currentX = mPaint.measureText(xValueList[i])
                mCanvas!!.drawText(xValueList[i], marginBig +
                        (xRegion - currentX) / 2 + i * xRegion, height - marginMiddle, mPaint)
            } else {
                // Longer labels are centred using the width of a fixed five-character sample, not
                // their own width.
                val currentX = mPaint.measureText("五个字符串")
                val xTemp = marginBig + (xRegion - currentX) / 2 + i * xRegion
                //长字符串处理（每行显示5个字符）
                val sb = StringBuffer()
                for ((j, v) in xValueList[i].withIndex()) {
                    val position = j + 1
                    sb.append(v)
                    // A break goes after every fifth character, so a 12-character label prints as
                    // lines of 5, 5 and 2.
                    if (position % 5 == 0) {
                        sb.append("\n")
                    }
                }

                val textPaint = TextPaint()
                textPaint.color = xColor
                textPaint.textSize = xTextSize.toFloat()
                textPaint.isAntiAlias = true

                // StaticLayout honours the inserted newlines and also wraps any line wider than
                // 300 px.
                val staticLayout = StaticLayout(sb, textPaint, 300,
                    Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true)
                // save/restore undoes the translation so later drawing keeps its own coordinates.
                mCanvas!!.save()
                mCanvas!!.translate(xTemp, height - marginLarge + 2)
                staticLayout.draw(mCanvas!!)
                mCanvas!!.restore()
            }
        }
        mPaint.strokeWidth = yStrokeWidth.toFloat()
        mPaint.textSize = yTextSize.toFloat()
        mPaint.color = yColor
        //画Y轴
        mCanvas!!.drawLine(marginBig, marginMiddle, marginBig, height - marginLarge, mPaint)
        //画箭头
        mCanvas!!.drawLine(marginBig, marginMiddle, marginBig -
                DensityUtils.dip2px(context, 2f), marginMiddle +
                marginLittle, mPaint)
        mCanvas!!.drawLine(marginBig, marginMiddle, marginBig +
                DensityUtils.dip2px(context, 2f), marginMiddle +
                marginLittle, mPaint)
        //分段写Y轴文字及坐标
        if (valueSize >= 0) {
            var i = 0
            while (true) {
                // Maps value i onto the axis from height - marginLarge (value 0) up to marginBig
                // (value valueSize). Example: with valueSize 60 and spaceValue 10, labels appear
                // at 0, 10, … 60.
                val currentY = height - marginLarge - (height - marginLarge - marginBig) / valueSize * i
                if (i % spaceValue == 0) {
                    // The label's left edge moves left as the digit count grows, so wider numbers
                    // still end near the axis.
                    if (i < 10) {
                        mCanvas!!.drawText("$i", DensityUtils.dip2px(context, 26f).toFloat(),
                            currentY + marginLittle, mPaint)
                    } else if (i < 100) {
                        mCanvas!!.drawText("$i", DensityUtils.dip2px(context, 20f).toFloat(),
                            currentY + marginLittle, mPaint)
                    } else if (i < 1000) {
                        mCanvas!!.drawText("$i", DensityUtils.dip2px(context, 14f).toFloat(),
                            currentY + marginLittle, mPaint)
                    } else if (i < 10000) {
                        mCanvas!!.drawText("$i", DensityUtils.dip2px(context, 8f).toFloat(),
                            currentY + marginLittle, mPaint)
                    } else {
                        mCanvas!!.drawText("$i", DensityUtils.dip2px(context, 2f).toFloat(),
                            currentY + marginLittle, mPaint)
                    }
                }
                // Ticks fall every spaceValue / 5 units; the smallest step, 5, gives a tick at
                // every unit.
                if (isShowScale && i % (spaceValue / 5) == 0) {
                    mCanvas!!.drawLine(marginBig, currentY,
                        marginBig - marginLittle, currentY, mPaint)
                }
                // The loop includes valueSize itself, so the top label is drawn before it stops.
                if (i == valueSize) {
                    break
                }
                i++
            }
        }
    }

    /**
     * Bars are drawn after the axes, so they paint over grid elements they overlap.
     */
    private fun drawLine() {
        for (i in yValueList.indices) {
            // Slots are sized by the number of groups, so group i lines up with X label i only
            // when both lists have the same size.
            val xRegion = (width - marginBig - marginLarge) / yValueList.size
            for (j in yValueList[i].indices) {
                // Each bar's width is the slot minus n + 1 gaps of marginLittle, shared by the n
                // bars. Example: a 200 px slot with 3 bars and 4 px gaps gives (200 - 16) / 3 ≈
                // 61.3 px.
                val realXRegion = (xRegion - (yValueList[i].size + 1) * marginLittle) / yValueList[i].size
                //柱状图
                val startX = marginBig + i * xRegion + marginShort +
                        (j * marginLittle) + (j * realXRegion)
                // Uses the same scale as the Y labels; the bar ends 1 px above the X axis line.
                val top = height - marginLarge - (height -
                        marginLarge - marginBig) / valueSize * (yValueList[i][j])
                // If a group has more bars than colours, the extra bars keep the last colour set
                // on the paint.
                if (typeColorList.size > j) {
                    mPaint.color = typeColorList[j]
                }
                mCanvas!!.drawRect(startX, top, startX + realXRegion,
                    height - marginLarge - 1, mPaint)
            }
        }
    }

}
