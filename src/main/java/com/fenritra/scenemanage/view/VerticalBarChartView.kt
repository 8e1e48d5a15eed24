/*
 * Draws a horizontal bar chart of change against depth, where each bar is lastValue minus
 * firstValue for one entry of the list passed to setValue. onDraw converts the dp margins, builds
 * changeValueList from entries whose two values are both non-empty, then calls chart and show in
 * that order. chart draws the axes and ticks and sets minDeep, maxValue, minValue and zeroLineX,
 * which show reads to place the bars.
 */
package com.fenritra.scenemanage.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.fenritra.scenemanage.model.SurveyData
import com.garlerix.libutils.common.DensityUtils
import com.garlerix.libview.chart.ChartUtil
import kotlin.math.abs

class VerticalBarChartView : View {
    private var paint: Paint = Paint()
    private var surveyDataList: List<SurveyData>? = null
    private var margin_little = 0f
    private var margin_short = 0f
    private var margin_middle = 0f
    private var margin_long = 0f
    private var margin_large = 0f
    private var margin_big = 0f
    private var minValue = 0
    private var maxValue = 0
    private var zeroLineX = 0f
    var x0 = 0f
    private var viewWidth = 0f
    private var height = 0f
    private var changeValueList: List<Float>? = null
    private var minDeep = 0
    private var isLast = false

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        viewWidth = width.toFloat()
        height = getHeight().toFloat()
        canvas.drawColor(Color.TRANSPARENT)
        paint.setAntiAlias(true)
        paint.setStyle(Paint.Style.FILL)
        paint.setTextSize(25f)
        paint.setStrokeWidth(2f)
        margin_little = DensityUtils.dip2px(context, 4f).toFloat()
        margin_short = DensityUtils.dip2px(context, 8f).toFloat()
        margin_middle = DensityUtils.dip2px(context, 16f).toFloat()
        margin_long = DensityUtils.dip2px(context, 24f).toFloat()
        margin_large = DensityUtils.dip2px(context, 32f).toFloat()
        margin_big = DensityUtils.dip2px(context, 40f).toFloat()
        // Nothing is drawn unless the list is non-empty, its first entry has non-null lastTime and
        // lastValue, and at least one entry has both values non-empty.
        if (!surveyDataList.isNullOrEmpty()) {
            val surveyData = surveyDataList!![0]
            if (surveyData.lastTime != null && surveyData.lastValue != null) {
                val changeValues = ArrayList<Float>()
                changeValueList = changeValues
                for (data in surveyDataList!!) {
                    if (data.firstValue != "" && data.lastValue != "") {
                        // The skip rule here must match the one in show(), which walks
                        // surveyDataList in step with this list.
                        val changeValue = data.lastValue.toFloat() - data.firstValue
                            .toFloat()
                        changeValues.add(changeValue)
                    }
                }
                if (changeValues.size > 0) {
                    chart(canvas)
                    show(canvas)
                }
            }
        }
    }

    fun chart(canvas: Canvas) {
        paint.setColor(Color.BLACK)
        // The value axis runs along the top with its unit label near the right end; the depth axis
        // runs down the left edge.
        canvas.drawLine(margin_big, margin_big, viewWidth - margin_big, margin_big, paint)
        canvas.drawText("变化量(mm)", viewWidth - margin_big * 2f, margin_middle, paint)
        canvas.drawLine(margin_big, margin_big, margin_big, height - margin_large, paint)
        canvas.drawText("深度(m)", margin_middle, height - margin_middle, paint)
        // These two short strokes form a downward arrowhead at the bottom of the depth axis.
        canvas.drawLine(
            margin_big, height - margin_large, margin_big - 3,
            height - margin_large - 6, paint
        )
        canvas.drawLine(
            margin_big, height - margin_large, margin_big + 3,
            height - margin_large - 6, paint
        )

        minDeep = surveyDataList!![surveyDataList!!.size - 1].deep.toDouble().toInt()
        paint.setColor(Color.BLACK)
        paint.setStrokeWidth(2f)
        // Depth comes from the last entry, truncated to an integer, then rounded up past the next
        // multiple of 5. For example, -12 gives (12 / 5 + 1) * 5 = 15, an exact 10 also gives 15,
        // and 0 gives 5.
        minDeep = (if (minDeep == 0) 5 else (abs(minDeep) / 5 + 1) * 5).toDouble().toInt()
        for (i in 0..minDeep) {
            // Each tick step is (height - 3 * margin_large - margin_middle) / minDeep, and only
            // every fifth tick gets a label.
            val y = margin_big + (height - margin_large * 3f - margin_middle
                    ) / minDeep * i
            canvas.drawLine(margin_big, y, margin_big - 5f, y, paint)
            if (i % 5 == 0) {
                canvas.drawText("$i", margin_middle, y + 8, paint)
            }
        }
        maxValue = 0
        minValue = 0
        maxValue = ChartUtil.getMaxValue(changeValueList!!, 5)
        minValue = ChartUtil.getMinValue(changeValueList!!, 5)
        // Keeping minValue at or below 0 puts the zero gridline inside the range, which show()
        // needs as the bar origin.
        if (minValue > 0) {
            minValue = 0
        }
        val line = maxValue - minValue
        for (i in 0..line) {
            if (i % 5 == 0) {
                // Labels start 4 dp (margin_big - margin_large - margin_little) left of their
                // gridline. With minValue -5 and maxValue 10, line is 15, and the labels -5, 0, 5
                // and 10 fall at i = 0, 5, 10 and 15.
                x0 = margin_large + margin_little + (viewWidth - margin_big * 2f) /
                        line * i
                val position_x = margin_big + (viewWidth - margin_big * 2f) /
                        line * i
                paint.setColor(Color.BLACK)
                paint.setStrokeWidth(2f)
                canvas.drawText("" + (minValue + i), x0, margin_large, paint)
                paint.setStrokeWidth(1f)
                // zeroLineX stores the zero line's x position. show() starts its bars there, so chart()
                // must run before show().
                if (minValue + i == 0) {
                    zeroLineX = position_x
                    canvas.drawLine(
                        position_x, margin_big, position_x,
                        height - margin_large, paint
                    )
                } else {
                    paint.setColor(Color.rgb(135, 206, 250))
                    canvas.drawLine(
                        position_x, margin_big, position_x,
                        height - margin_large, paint
                    )
                }
            }
        }
    }

    /**
     * 显示
     *
     * @param canvas
     */
    fun show(canvas: Canvas) {
        paint.setColor(Color.rgb(65, 79, 103))
        paint.setStrokeWidth(3f)
        val line = maxValue - minValue
        var i = 0
        for (changeValue in changeValueList!!) {
            // Skips entries with an empty value so that i lands on the entry this change value
            // came from.
            while (surveyDataList!![i].firstValue == "" || surveyDataList!![i].lastValue == "") {
                i++
            }
            val surveyData = surveyDataList!![i]
            val deep = surveyData.deep.toDouble().toFloat()
            // A positive change is drawn dark; a zero or negative change is drawn light blue.
            if (changeValue > 0) {
                paint.setColor(Color.rgb(65, 79, 103))
            } else {
                paint.setColor(Color.rgb(135, 206, 250))
            }
            val v = changeValue - minValue
            val position_x = margin_big + (viewWidth - 2 * margin_big) / line * v
            val position_y =
                (margin_big + (height - margin_large * 3f - margin_middle) / minDeep * abs(
                    deep
                ))
            // Each bar spans from zeroLineX to the value's x, starts at the entry's depth tick and
            // is a quarter of one depth step tall.
            canvas.drawRect(
                zeroLineX, position_y, position_x, (position_y +
                        (height - margin_large * 3f - margin_middle) / minDeep / 2 / 2), paint
            )
            i++
        }
    }

    /**
     * Only stores the list; the bars reflect it on the next onDraw.
     */
    fun setValue(surveyDataList: List<SurveyData>) {
        this.surveyDataList = surveyDataList
    }
}
