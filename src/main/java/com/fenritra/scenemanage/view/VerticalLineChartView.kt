/*
 * Draws a vertical profile chart in which displacement runs along a horizontal axis at the top and
 * depth grows downward, with up to two series drawn as dots joined by segments. setValue stores
 * the list, and each onDraw recomputes the size and margins, then calls chart and then show. chart
 * draws the axes, legend, grid and labels, and sets the shared scale fields minDeep, minValue,
 * valueSize and isLast. show reads those fields to place points, so it must run after chart in the
 * same pass.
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

/**
 * 曲线图控制类，自定义
 */
class VerticalLineChartView :View {
    /**
     * One Paint shared by every drawing step, so each step sets its own color and stroke width
     * before drawing.
     */
    private var paint: Paint
    private var height = 0f
    private var viewWidth = 0f
    private var margin_little = 0f
    private var margin_short = 0f
    private var margin_middle = 0f
    private var margin_long = 0f
    private var margin_large = 0f
    private var margin_big = 0f

    /**
     * Despite the name, this holds the depth-axis maximum in metres, rounded up to a multiple of 5
     * by chart; show divides by it.
     */
    private var minDeep = 0
    private var spaceValue: Int
    /**
     * Left end of the displacement axis, never above 0, so the axis always includes zero.
     */
    private var minValue = 0
    /**
     * Displacement span in mm, maxValue - minValue, and the divisor for horizontal pixel spacing.
     */
    private var valueSize = 0
    private var surveyDataList: List<SurveyData>? = null

    /**
     * Set by chart when the last item has a non-empty lastTime; show draws the second series only
     * when it is true.
     */
    private var isLast = false
    constructor(context: Context) : super(context) {}
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
    }

    /**
     * Margins are converted from dp on every draw, and nothing is drawn when the list is null or
     * empty.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        viewWidth = width.toFloat()
        height = getHeight().toFloat()
        canvas.drawColor(Color.TRANSPARENT)
        paint.setAntiAlias(true)
        paint.setStyle(Paint.Style.FILL)
        paint.setTextSize(25f)
        paint.setStrokeWidth(2f)
        //设置边距
        margin_little = DensityUtils.dip2px(getContext(), 4f).toFloat()
        margin_short = DensityUtils.dip2px(getContext(), 8f).toFloat()
        margin_middle = DensityUtils.dip2px(getContext(), 16f).toFloat()
        margin_long = DensityUtils.dip2px(getContext(), 24f).toFloat()
        margin_large = DensityUtils.dip2px(getContext(), 32f).toFloat()
        margin_big = DensityUtils.dip2px(getContext(), 40f).toFloat()
        if (null != surveyDataList) {
            if (!surveyDataList!!.isEmpty()) {
                chart(canvas)
                show(canvas)
            }
        }
    }

    //绘制
    fun chart(canvas: Canvas) {
        paint.setColor(Color.BLACK)
        // X轴  数据
        canvas.drawLine(margin_big, margin_big, viewWidth - margin_big, margin_big, paint)
        canvas.drawText("位移量(mm)", viewWidth - margin_big * 2, margin_middle, paint)

        // Y轴   深度
        canvas.drawLine(margin_big, margin_big, margin_big, height - margin_large, paint)
        canvas.drawText("深度(m)", margin_middle, height - margin_middle, paint)
        // 箭头
        canvas.drawLine(
            margin_big, height - margin_large, margin_big - 3,
            height - margin_large - 6, paint
        )
        canvas.drawLine(
            margin_big, height - margin_large, margin_big + 3,
            height - margin_large - 6, paint
        )

        //获取时间
        val surveyData: SurveyData = surveyDataList!![surveyDataList!!.size - 1]
        //最大深度
        minDeep = surveyData.deep.toDouble().toInt()
        // 起始时间和结束时间
        val firstTime: String? = surveyData.firstTime
        val lastTime: String? = surveyData.lastTime
        // First-series legend: the time text followed by an orange sample line.
        if (null != firstTime && "" != firstTime) {
            canvas.drawText(
                firstTime,
                margin_big * 3,
                height - margin_long, paint
            )
            paint.setColor(Color.rgb(224, 143, 41))
            canvas.drawLine(
                margin_big * 2, height - margin_long - margin_little,
                margin_big * 2 + margin_long, height - margin_long - margin_little, paint
            )
        }
        // A non-empty lastTime enables the second series and draws its blue legend line near the
        // right edge.
        if (null != lastTime && "" != lastTime) {
            isLast = true
            paint.setColor(Color.BLACK)
            canvas.drawText(
                lastTime,
                viewWidth - margin_big * 2,
                height - margin_long, paint
            )
            paint.setColor(Color.rgb(135, 206, 250))
            canvas.drawLine(
                viewWidth - margin_big * 3, height - margin_long - margin_little,
                viewWidth - margin_big * 3 + margin_long, height - margin_long - margin_little, paint
            )
        } else {
            isLast = false
        }

        // y坐标深度
        if (minDeep == 0) {
            minDeep = 5
        } else {
            minDeep = (abs(minDeep) / 5 + 1) * 5
        }
        // One tick per metre, spaced (height - 3*margin_large - margin_middle)/minDeep px. Every
        // fifth tick gets a label, and each tick gets a thin blue gridline across the plot.
        for (index in 0..minDeep) {
            paint.setColor(Color.BLACK)
            paint.setStrokeWidth(2f)
            canvas.drawLine(
                margin_big, margin_big + (height - margin_large * 3 - margin_middle) / minDeep * index,
                margin_big - 5,
                margin_big + (height - margin_large * 3 - margin_middle) / minDeep * index,
                paint
            )
            if (index % 5 == 0) {
                canvas.drawText(
                    "" + index, margin_middle,
                    margin_big + (height - margin_large * 3 - margin_middle) / minDeep * index + 8, paint
                )
            }
            paint.setColor(Color.rgb(135, 206, 250))
            paint.setStrokeWidth(1f)
            canvas.drawLine(
                margin_big, margin_big + (height - margin_large * 3 - margin_middle) / minDeep * index,
                viewWidth - margin_big,
                margin_big + (height - margin_large * 3 - margin_middle) / minDeep * index,
                paint
            )
        }


        // x坐标
        paint.setColor(Color.BLACK)
        paint.setStrokeWidth(2f)
        //计算坐标值
        val valueList: MutableList<Float> =
            ArrayList()
        // Both series are pooled so the axis spans every plotted value, and empty strings are
        // skipped.
        for (item in surveyDataList!!) {
            val firstValue = item.firstValue
            if (null != firstValue && "" != firstValue) {
                valueList.add(
                    firstValue.toDouble().toFloat()
                )
            }
            val lastValue = item.lastValue
            if (null != lastValue && "" != lastValue) {
                valueList.add(
                    lastValue.toDouble().toFloat()
                )
            }
        }
        val maxValue = ChartUtil.getMaxValue(valueList, 5)
        minValue = ChartUtil.getMinValue(valueList, 5)
        // Clamping to 0 keeps zero on the axis when all values are positive.
        if (minValue > 0) {
            minValue = 0
        }
        // valueSize is the displacement span in mm. Each mm takes (viewWidth - 2 * margin_big) /
        // valueSize pixels.
        valueSize = maxValue - minValue
        // 调整刻度间隔
        if (valueSize <= 50) {
            spaceValue = 5
        } else if (valueSize <= 100) {
            spaceValue = 10
        } else if (valueSize <= 500) {
            spaceValue = 50
        } else if (valueSize <= 1000) {
            spaceValue = 100
        } else {
            spaceValue = (valueSize / 1000 + 1) * 100
        }

        // Walks every integer mm of the span and labels only multiples of spaceValue. Each label
        // starts at margin_large + margin_little, slightly left of the axis origin at margin_big,
        // so it roughly centres on its position.
        for (index in 0..valueSize) {
            if (index % spaceValue == 0) {
                canvas.drawText(
                    "" + (minValue + index), margin_large
                            + margin_little + (viewWidth - margin_big * 2) / valueSize * index, margin_large, paint
                )
            }
        }
    }

    //显示数据
    fun show(canvas: Canvas) {
        paint.setColor(Color.rgb(65, 79, 103))
        paint.setStrokeWidth(3f)
        // Points whose value is an empty string are skipped. A segment is drawn only when the
        // previous item also has a value, so gaps break the line.
        for (index in surveyDataList!!.indices) {
            val surveyData: SurveyData = surveyDataList!![index]
            // 第一次位移
            if (surveyData.firstValue!=(""))  //绘制坐标
            {
                val firstValue: Float = surveyData.firstValue.toDouble().toFloat()
                val deep: Float = surveyData.deep.toDouble().toFloat()
                val valueX: Float = firstValue - minValue

                // Example: with viewWidth 1000 and margin_big 100 the plot is 800 px wide. With
                // valueSize 40, minValue -10 and a value of 5, valueX is 15, so pointX = 100 +
                // 20*15 = 400.
                val pointX: Float = margin_big + (viewWidth - margin_big * 2) / valueSize * valueX
                // Depth maps downward from the top axis using the same per-metre spacing as the
                // ticks. abs lets negative depths plot below the axis.
                val pointY: Float = margin_big + (height - margin_large * 3 - margin_middle) / minDeep * abs(deep)

                // The previous point is recomputed from the previous item, rather than carried
                // over, before the joining segment is drawn.
                if (index == 0 || surveyDataList!![index - 1].firstValue == "") {
                    canvas.drawCircle(pointX, pointY, 4f, paint)
                } else {
                    val firstValue1: Float = surveyDataList!![index - 1].firstValue.toDouble().toFloat()
                    val deep1: Float = surveyDataList!![index - 1].deep.toDouble().toFloat()
                    val valueX1: Float = firstValue1 - minValue


                    val pointX1: Float = margin_big + (viewWidth - margin_big * 2) / valueSize * valueX1
                    val pointY1: Float =
                        margin_big + (height - margin_large * 3 - margin_middle) / minDeep * abs(deep1)

                    canvas.drawCircle(pointX, pointY, 4f, paint)
                    canvas.drawLine(pointX1, pointY1, pointX, pointY, paint)
                }
            }
        }
        // 第二次位移  --蓝色
        paint.setColor(Color.rgb(135, 206, 250))
        // The second series uses the same scale and the same gap rule as the first.
        if (isLast) {
            for (index in surveyDataList!!.indices) {
                val surveyData: SurveyData = surveyDataList!![index]
                if (surveyData.lastValue!=(""))  //绘制坐标
                {
                    val lastValue: Float = surveyData.lastValue.toDouble().toFloat()
                    val deep: Float = surveyData.deep.toDouble().toFloat()
                    val valueX: Float = lastValue - minValue

                    val pointX: Float = margin_big + (viewWidth - margin_big * 2) / valueSize * valueX
                    val pointY: Float = margin_big + (height - margin_large * 3 - margin_middle) / minDeep * abs(deep)

                    if (index == 0 || surveyDataList!![index - 1].lastValue == "") {
                        canvas.drawCircle(pointX, pointY, 4f, paint)
                    } else {
                        val lastValue1: Float = surveyDataList!![index - 1].lastValue.toDouble().toFloat()
                        val deep1: Float = surveyDataList!![index - 1].deep.toDouble().toFloat()
                        val valueX1: Float = lastValue1 - minValue


                        val pointX1: Float = margin_big + (viewWidth - margin_big * 2) / valueSize * valueX1
                        val pointY1: Float =
                            margin_big + (height - margin_large * 3 - margin_middle) / minDeep * abs(deep1)

                        canvas.drawCircle(pointX, pointY, 4f, paint)
                        canvas.drawLine(pointX1, pointY1, pointX, pointY, paint)
                    }
                }
            }
        }
    }

    /**
     * The list is kept by reference and read again on every onDraw.
     */
    fun setValue(surveyDataList: List<SurveyData>) {
        this.surveyDataList = surveyDataList
    }

    /**
     * Runs before any constructor body and gives paint and spaceValue their starting values, since
     * they are declared without initializers.
     */
    init {
        //实例化
        paint = Paint()
        spaceValue = 5
    }
}
