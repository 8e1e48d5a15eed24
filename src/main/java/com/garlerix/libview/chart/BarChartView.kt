/*
 * Draws a grouped bar chart on a custom Android view from lists of float values, with a labelled Y
 * scale, the first and last X labels, an optional legend and touch highlighting. Setting Y values
 * runs initValue, which fixes the scale bounds and label step, then initData, which turns each
 * value into a pixel point. onSizeChanged sets the plot box and reruns initData, so the points
 * follow the view size. onDraw reads those points and the scale in a fixed order: axes, legend,
 * bars, then highlights. A touch picks the bar whose center is within marginShort of the finger in
 * the first group, stores it in selectPoint, redraws, and reports down and up to the listener.
 */
package com.garlerix.libview.chart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import com.garlerix.libutils.common.DensityUtils
import com.garlerix.libview.R

class BarChartView : View {

    /**
     * Gets onTouchDown for each hit during DOWN or MOVE, and onTouchUp with the last selected
     * index on UP or CANCEL.
     */
    private var iOnTouchClickListener: IOnTouchClickListener? = null
    /**
     * Set by a hit in onActionUpEvent and cleared on UP or CANCEL; while it is set, drawPoint adds
     * the vertical guide, the top band and the value readout.
     */
    private var isActionDown: Boolean = false
    /**
     * When true, drawPoint puts a 3 dp dot on every point and a 4 dp dot on the selected one.
     */
    var isShowPoint = false
    /**
     * When true, drawYStraight adds short ticks left of the Y axis every spaceValue / 5 steps, and
     * at least every step.
     */
    var isShowScale = false

    /**
     * Integer bounds of the Y scale, obtained from ChartUtil in initValue; maxValue - minValue
     * becomes valueSize, which divides every vertical position.
     */
    private var maxValue = 0
    private var minValue = 0
    /**
     * Pixel Y of the value zero, the base that bars grow up or down from; set by initData.
     */
    private var originPointY: Float = 0f

    /**
     * Plot box edges in pixels, set by onSizeChanged; y grows downward, so yStartPoint is the
     * bottom axis and yEndPoint is the top.
     */
    private var xEndPoint: Float = 0f
    private var xStartPoint: Float = 0f
    private var xStraightLength: Float = 0f

    private var yEndPoint: Float = 0f
    private var yStartPoint: Float = 0f
    private var yStraightLength: Float = 0f

    private val brokenPathList = ArrayList<Path>()

    // 画笔类型
    private val brokenPaint: Paint = Paint() // 折线画笔
    private val straightPaint: Paint = Paint() // 直线画笔
    private val scalePaint: Paint = Paint() // 刻度画笔
    private val xStraightTextPaint: Paint = Paint() // X轴文字画笔
    private val yStraightTextPaint: Paint = Paint() // Y轴文字画笔
    private val dottedPaint: Paint = Paint() // 圆点画笔
    private val textPaint: Paint = Paint() // 字体画笔
    private val mPaint: Paint = Paint() // 通用画笔

    /**
     * Margins are converted from dp to pixels once at construction; they fix the plot box, label
     * offsets and legend spacing.
     */
    private val marginLittle = DensityUtils.dip2px(context, 4f).toFloat()
    private val marginShort = DensityUtils.dip2px(context, 8f).toFloat()
    private val marginMedium = DensityUtils.dip2px(context, 12f).toFloat()
    private val marginMiddle = DensityUtils.dip2px(context, 16f).toFloat()
    private val marginLong = DensityUtils.dip2px(context, 24f).toFloat()
    private val marginLarge = DensityUtils.dip2px(context, 32f).toFloat()
    private val marginBig = DensityUtils.dip2px(context, 40f).toFloat()

    private var brokenColor: Int = Color.BLACK// 折线颜色
    private var brokenSize: Int =DensityUtils.dip2px(context, 2f)// 折线尺寸
    private var brokenTextColor: Int = Color.BLACK// 折线文字颜色
    private var brokenTextSize: Int = DensityUtils.sp2px(context,12f)// 折线文字尺寸

    private var straightColor: Int = Color.BLACK// 直线颜色
    private var straightSize: Int = DensityUtils.dip2px(context, 0.5f)// 直线尺寸
    private var xStraightTextColor: Int = Color.BLACK// X轴直线文字颜色
    private var yStraightTextColor: Int = Color.BLACK// Y轴直线文字颜色
    private var xStraightTextSize: Int = DensityUtils.sp2px(context, 12f)// X轴直线文字尺寸
    private var yStraightTextSize: Int = DensityUtils.sp2px(context, 12f)// Y轴直线文字尺寸

    private var dottedColor: Int = Color.BLACK// 坐标颜色
    private var dottedSize: Int = DensityUtils.dip2px(context, 2f)// 坐标尺寸

    /**
     * Stroke width and text size that mPaint takes when drawing the legend and the value readout.
     */
    private var xStrokeWidth: Int = DensityUtils.dip2px(context, 1f)
    private var xTextSize: Int = DensityUtils.sp2px(context, 12f)
    /**
     * Number of scale units from minValue to maxValue; the starting 5 only holds until initValue
     * runs.
     */
    private var valueSize = 5
    /**
     * Step between labelled gridlines; initValue passes the current value to ChartUtil before it
     * picks a new one.
     */
    private var spaceValue = 5
    var title: String = ""

    /**
     * One list per inner list of yValues, holding a pixel point for each value: x is the bar
     * center and y is the bar top; initData rebuilds it.
     */
    private val scorePoints = ArrayList<MutableList<Point>>()
    /**
     * Each inner list is one group of bars placed side by side; an empty outer list makes onDraw
     * and initValue do nothing.
     */
    private val yValues = ArrayList<List<Float>>()
    private val xValueList = ArrayList<String>()
    /**
     * Legend labels; the index of each label also picks the inner list of yValues that
     * drawTypeValue reads.
     */
    val valueTypeList: MutableList<String> = ArrayList()
    /**
     * Colors are indexed by bar position inside a group and used for bars, legend dots and lines;
     * a missing entry leaves the paint's previous color.
     */
    val colorTypeList: MutableList<Int> = ArrayList()

    /**
     * Index of the touched bar within each group; it is -1 until the first hit and is kept after
     * the finger lifts.
     */
    private var selectPoint = -1

    constructor(context: Context) : super(context) {
        this.initPaint()
    }

    /**
     * initViewAttribute must run before initPaint, so the paints take the styled colors and sizes
     * rather than the field defaults.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.initViewAttribute(attrs!!)
        this.initPaint()
    }

    constructor(context: Context, attrs: AttributeSet?,
                defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        this.initViewAttribute(attrs!!)
        this.initPaint()
    }

    fun setValueTypes(values: List<String>) {
        this.valueTypeList.clear()
        this.valueTypeList.addAll(values)
    }

    fun setColorTypes(values: List<Int>) {
        this.colorTypeList.clear()
        this.colorTypeList.addAll(values)
    }

    fun setXValueList(valueList: List<String>) {
        this.xValueList.clear()
        this.xValueList.addAll(valueList)
    }

    fun setYValueList(valueList: List<Float>) {
        this.yValues.clear()
        // A single list becomes one group, so that group gets the whole plot width.
        this.yValues.add(valueList)
        this.initValue()
    }

    fun setYValues(values: List<List<Float>>) {
        this.yValues.clear()
        this.yValues.addAll(values)
        this.initValue()
    }

    fun setIOnItemClickListener(iOnTouchClickListener: IOnTouchClickListener) {
        this.iOnTouchClickListener = iOnTouchClickListener
    }

    private fun initViewAttribute(attrs: AttributeSet) {
        // Reads the LineChartView attribute set; every fallback equals the field's initial value,
        // so a missing attribute changes nothing.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.LineChartView)
        this.brokenColor = typedArray.getColor(R.styleable.LineChartView_brokenColor, Color.BLACK)// 折线颜色
        this.brokenSize = typedArray.getDimensionPixelSize(R.styleable.LineChartView_brokenSize,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f,
                        this.resources.displayMetrics).toInt())// 折线尺寸
        this.brokenTextColor = typedArray.getColor(R.styleable.LineChartView_brokenTextColor, Color.BLACK)// 折线文字颜色
        this.brokenTextSize = typedArray.getDimensionPixelSize(R.styleable.LineChartView_brokenTextSize,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f,
                        this.resources.displayMetrics).toInt())// 折线文字尺寸

        this.straightColor = typedArray.getColor(R.styleable.LineChartView_straightColor, Color.BLACK)// 直线颜色
        this.straightSize = typedArray.getDimensionPixelSize(R.styleable.LineChartView_straightSize,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f,
                        this.resources.displayMetrics).toInt())// 直线尺寸
        this.xStraightTextColor = typedArray.getColor(R.styleable.LineChartView_xStraightTextColor, Color.BLACK)// X轴直线文字颜色
        this.yStraightTextColor = typedArray.getColor(R.styleable.LineChartView_yStraightTextColor, Color.BLACK)// Y轴直线文字颜色
        this.xStraightTextSize = typedArray.getDimensionPixelSize(R.styleable.LineChartView_xStraightTextSize,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f,
                        this.resources.displayMetrics).toInt())// X轴直线文字尺寸
        this.yStraightTextSize = typedArray.getDimensionPixelSize(R.styleable.LineChartView_yStraightTextSize,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f,
                        this.resources.displayMetrics).toInt())// Y轴直线文字尺寸

        this.dottedColor = typedArray.getColor(R.styleable.LineChartView_dottedColor, Color.BLACK)// 坐标颜色
        this.dottedSize = typedArray.getDimensionPixelSize(R.styleable.LineChartView_dottedSize,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f,
                        this.resources.displayMetrics).toInt())// 坐标尺寸

        typedArray.recycle()
    }

    /**
     * Paints are set up once, after attributes are read; all sizes are pixel ints that come from
     * attributes or from dp and sp conversions.
     */
    private fun initPaint() {
        this.brokenPaint.isAntiAlias = true//抗锯齿
        this.brokenPaint.style = Paint.Style.STROKE//画笔样式空心
        this.brokenPaint.strokeWidth = this.brokenSize.toFloat()//画笔粗细
        this.brokenPaint.color = this.brokenColor//画笔颜色
        this.brokenPaint.strokeCap = Paint.Cap.ROUND

        this.straightPaint.isAntiAlias = true//抗锯齿
        this.straightPaint.style = Paint.Style.STROKE//画笔样式空心
        this.straightPaint.strokeWidth = this.straightSize.toFloat()//画笔粗细
        this.straightPaint.color = this.straightColor//画笔颜色
        this.straightPaint.strokeCap = Paint.Cap.ROUND

        this.scalePaint.isAntiAlias = true//抗锯齿
        this.scalePaint.style = Paint.Style.STROKE//画笔样式空心
        this.scalePaint.strokeWidth = this.straightSize.toFloat()//画笔粗细
        this.scalePaint.color = this.straightColor//画笔颜色
        // Dashes of 10 px with 10 px gaps and phase 1 make the horizontal gridlines dotted.
        val dashPathEffect = DashPathEffect(floatArrayOf(10f, 10f), 1f)
        this.scalePaint.pathEffect = dashPathEffect

        this.xStraightTextPaint.isAntiAlias = true
        this.xStraightTextPaint.textAlign = Paint.Align.CENTER// 文字对齐方式
        this.xStraightTextPaint.style = Paint.Style.FILL
        this.xStraightTextPaint.color = this.xStraightTextColor
        this.xStraightTextPaint.strokeCap = Paint.Cap.ROUND
        this.xStraightTextPaint.textSize = this.xStraightTextSize.toFloat()

        this.yStraightTextPaint.isAntiAlias = true
        this.yStraightTextPaint.textAlign = Paint.Align.CENTER// 文字对齐方式
        this.yStraightTextPaint.style = Paint.Style.FILL
        this.yStraightTextPaint.color = this.yStraightTextColor
        this.yStraightTextPaint.strokeCap = Paint.Cap.ROUND
        this.yStraightTextPaint.textSize = this.yStraightTextSize.toFloat()

        this.dottedPaint.isAntiAlias = true//抗锯齿
        this.dottedPaint.style = Paint.Style.FILL
        // With FILL style the stroke width does not change the size of dots or bars; radii are
        // passed on each draw call.
        this.dottedPaint.strokeWidth = this.dottedSize.toFloat()//画笔粗细
        this.dottedPaint.color = this.dottedColor//画笔颜色
        this.dottedPaint.strokeCap = Paint.Cap.ROUND

        this.textPaint.isAntiAlias = true
        this.textPaint.textAlign = Paint.Align.CENTER// 文字对齐方式
        this.textPaint.style = Paint.Style.FILL
        this.textPaint.color = this.brokenTextColor
        this.textPaint.textSize = this.brokenTextSize.toFloat()

        this.mPaint.isAntiAlias = true
        this.textPaint.textAlign = Paint.Align.CENTER// 文字对齐方式
        this.textPaint.style = Paint.Style.FILL
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Leaves 40 dp on the left for Y labels and 32 dp at the bottom for X labels; the top
        // keeps 40 dp for the title and legend, and the right keeps 32 dp.
        this.xStartPoint = this.marginBig
        this.yStartPoint = height - this.marginLarge

        this.xEndPoint = width - this.marginLarge
        this.yEndPoint = this.marginBig

        // Both lengths are positive only when the view is more than 72 dp wide and tall; they
        // scale every value to pixels.
        this.xStraightLength = xEndPoint - xStartPoint
        this.yStraightLength = yStartPoint - yEndPoint
        // Points computed before the first layout used zero sizes, so they are recomputed against
        // the new box.
        this.initData()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Without Y data nothing is drawn, not even the axes.
        if (this.yValues.size == 0) {
            return
        }
        this.setLayerType(LAYER_TYPE_SOFTWARE, null)
        // Gridlines and legend go first, bars over them, then dots; the guide line and top band
        // come last, so the touch readout covers the legend.
        this.drawXStraight(canvas)
        this.drawYStraight(canvas)
        this.drawOther(canvas)
        this.drawRectangle(canvas)
        this.drawPoint(canvas)
    }

    /**
     * Draws the X axis along the bottom edge and only the first and last category labels, each
     * centered on its x with its baseline marginMiddle below the axis.
     */
    private fun drawXStraight(canvas: Canvas) {
        // X轴直线
        canvas.drawLine(this.xStartPoint, this.yStartPoint, this.xEndPoint, this.yStartPoint, this.straightPaint)
        // X轴刻度
        this.xValueList.forEachIndexed { index, value ->
            if (index == 0) {
                canvas.drawText(this.xValueList[index], this.xStartPoint,
                        (this.yStartPoint + this.marginMiddle), this.xStraightTextPaint)
            }
            // With a single label, the same text is drawn at both ends.
            if (index == this.xValueList.size - 1) {
                // The last label sits marginShort left of the axis end.
                canvas.drawText(this.xValueList[index], (this.xEndPoint - this.marginShort),
                        (this.yStartPoint + this.marginMiddle), this.xStraightTextPaint)
            }
        }
    }

    /**
     * Draws the Y axis, extending marginShort past the top edge, the title to its right, and a
     * dashed gridline at each labelled step.
     */
    private fun drawYStraight(canvas: Canvas) {
        // Y轴直线
        canvas.drawLine(this.xStartPoint, this.yEndPoint - this.marginShort,
                this.xStartPoint, this.yStartPoint, this.straightPaint)
        val titleLength = this.yStraightTextPaint.measureText(this.title)
        // The paint is center-aligned, so adding half the measured width makes the title start
        // marginShort right of the axis.
        canvas.drawText(this.title, this.xStartPoint + this.marginShort + (titleLength / 2), this.yEndPoint - this.marginShort, this.yStraightTextPaint)
        // Y轴刻度
        for (i in 0..this.valueSize) {
            // Each step is one value unit: with yStraightLength 400 and valueSize 50, i = 10 gives
            // yStartPoint - 80.
            val y = this.yStartPoint - this.yStraightLength / this.valueSize * i // 获取Y坐标
            // 显示直线上的数字时
            if (i % this.spaceValue == 0) {
                // Labels count up from minValue, so minValue -10 with spaceValue 5 puts "-10" on
                // the axis and "0" at i = 10, with gridlines at i = 0, 5, 10 and so on.
                val text = "${this.minValue + i}"
                val length = this.yStraightTextPaint.measureText(text)
                canvas.drawText(text, this.xStartPoint - (length / 2) - this.marginShort, y + this.marginLittle, this.yStraightTextPaint) // 先显示文字
                canvas.drawLine(this.xStartPoint, y, this.xEndPoint, y, this.scalePaint) // 后画直线
            }
            // The tick interval is spaceValue / 5, floored to 1: spaceValue 5 gives a tick at
            // every step, 10 every 2 steps and 50 every 10.
            if (this.isShowScale && i % (this.spaceValue / 5).coerceAtLeast(1) == 0) {
                canvas.drawLine(this.xStartPoint, y, this.xStartPoint - this.marginLittle, y, this.straightPaint)
            }
        }
    }

    private fun drawOther(canvas: Canvas) {
        // The legend is drawn only for two or more types and is laid out right to left, starting
        // marginLong before the right edge.
        if (this.valueTypeList.size > 1) {
            // Both lists are reversed, so walking right to left still leaves the first label
            // leftmost; they are reversed back at the end, and the caller sees the original order
            // between draws.
            this.valueTypeList.reverse()
            colorTypeList.reverse()
            this.mPaint.strokeWidth = this.xStrokeWidth.toFloat()
            this.mPaint.textSize = this.xTextSize.toFloat()
            var startWidth = width - this.marginLong
            this.valueTypeList.forEachIndexed { index, value ->
                this.mPaint.color = Color.BLACK
                val valueWidth = this.mPaint.measureText(value)
                // The running offset becomes each label's left edge; its dot sits marginShort
                // further left, then a gap of marginMiddle + marginLittle comes before the next
                // label.
                startWidth -= valueWidth
                canvas.drawText("${this.valueTypeList[index]}", startWidth, this.marginLarge, this.mPaint)
                if (this.colorTypeList.size > index) {
                    this.mPaint.color = this.colorTypeList[index]
                }
                canvas.drawCircle(startWidth - this.marginShort, this.marginLong + this.marginLittle,
                        DensityUtils.dip2px(context, 5f).toFloat(), this.mPaint)
                startWidth -= this.marginMiddle + this.marginLittle
            }
            this.valueTypeList.reverse()
            this.colorTypeList.reverse()
        }
    }

    /**
     * Builds a path through each series' points, stores it in brokenPathList and strokes it in the
     * color for that series index.
     */
    private fun drawLine(canvas: Canvas) {
        this.brokenPathList.clear()
        this.scorePoints.forEachIndexed { index, pointList ->
            val path = Path()
            path.reset()
            path.moveTo(pointList[0].x.toFloat(), pointList[0].y.toFloat())
            for (pointIndex in pointList.indices) {
                path.lineTo(pointList[pointIndex].x.toFloat(), pointList[pointIndex].y.toFloat())
            }
            this.brokenPathList.add(path)
            // 画折线
            if (this.colorTypeList.size > index) {
                this.brokenPaint.color = this.colorTypeList[index]
            }
            canvas.drawPath(path, this.brokenPaint)
        }
    }

    /**
     * Draws dots and, for the selected index in each group, the touch highlight; dottedPaint still
     * holds whatever color drawRectangle last gave it.
     */
    private fun drawPoint(canvas: Canvas) {
        this.scorePoints.forEachIndexed { lineIndex, pointList ->
            pointList.forEachIndexed { index, _ ->
                if (index == this.selectPoint) {
                    if (this.isShowPoint) {
                        canvas.drawCircle(pointList[index].x.toFloat(), pointList[index].y.toFloat(),
                                DensityUtils.dip2px(context, 4f).toFloat(), this.dottedPaint)// 画坐标图
                    }
                    // The guide runs from the bottom axis to the top plot edge at the point's x;
                    // the band over the top marginLarge hides the legend before drawTypeValue
                    // writes the values.
                    if (this.isActionDown) {
                        this.mPaint.color = this.dottedColor
                        canvas.drawLine(pointList[index].x.toFloat(), this.yStartPoint, pointList[index].x.toFloat(), this.yEndPoint, this.mPaint)
                        this.mPaint.color = Color.rgb(230, 230, 251)
                        canvas.drawRect(0f, 0f, width.toFloat(), this.marginLarge, this.mPaint)
                        // This runs inside the group loop, so the band and readout are drawn again
                        // for each group that has this index.
                        this.drawTypeValue(canvas, index)
                    }
                }
                if (this.isShowPoint) {
                    canvas.drawCircle(pointList[index].x.toFloat(), pointList[index].y.toFloat(),
                            DensityUtils.dip2px(context, 3f).toFloat(), this.dottedPaint)// 画坐标图
                }
            }
        }
    }

    /**
     * Bars use the same slot math as initData, so each bar is centered on its scorePoints x.
     */
    private fun drawRectangle(canvas: Canvas) {
        this.scorePoints.forEachIndexed { lineIndex, pointList ->
            // 每个item控件大小
            val itemWidth = (this.width.toFloat() - this.marginBig * 2) / this.yValues.size
            // Bar tops come from scorePoints, and bar bases from originPointY.
            pointList.forEachIndexed { index, _ ->
                // 每个矩形控件大小
                val dValue = (this.yValues[lineIndex].size + 1f)
                // Example: itemWidth 460 px, 3 values and marginLittle 4 px give (460 - 16) / 3 =
                // 148 px per bar.
                val rectFWidth = (itemWidth - this.marginLittle * dValue) / this.yValues[lineIndex].size
                // Group lineIndex starts at marginBig + lineIndex * itemWidth; the first bar is
                // offset by marginShort, and each later bar moves by its width plus marginLittle.
                val startX = (this.marginBig + lineIndex * itemWidth) + this.marginShort + (this.marginLittle * index) + (rectFWidth * index)
                val endX = startX + rectFWidth
                if (this.colorTypeList.size > index) {
                    this.dottedPaint.color = this.colorTypeList[index]
                }
                // Positive values draw from the bar top down to just above the origin; zero and
                // negative values draw from the origin down to the point.
                if (this.yValues[lineIndex][index] > 0) {
                    canvas.drawRect(startX, pointList[index].y.toFloat(), endX, this.originPointY - 1, this.dottedPaint)// 画坐标图
                } else {
                    canvas.drawRect(startX, this.originPointY - 1, endX, pointList[index].y.toFloat(), this.dottedPaint)// 画坐标图
                }
            }
        }
    }

    /**
     * Writes "label：value" for each type at position, right to left from marginMiddle before the
     * edge, then the category label at the left.
     */
    private fun drawTypeValue(canvas: Canvas, position: Int) {
        // Needs yValues to hold at least as many lists as valueTypeList, each long enough to reach
        // position, and xValueList to reach position.
        if (this.valueTypeList.size > 0) {
            this.valueTypeList.reverse()
            // yValues is reversed together with the labels, so label i still pairs with list i;
            // both are restored afterwards.
            this.yValues.reverse()
            this.mPaint.strokeWidth = this.xStrokeWidth.toFloat()
            this.mPaint.textSize = this.xTextSize.toFloat()
            var startWidth = width - this.marginMiddle
            this.valueTypeList.forEachIndexed { index, value ->
                this.mPaint.color = Color.BLACK
                val valueWidth = this.mPaint.measureText(value + "：" + this.yValues[index][position])
                startWidth -= valueWidth
                canvas.drawText(value + "：" + this.yValues[index][position], startWidth, this.marginLong - this.marginLittle, this.mPaint)
                startWidth -= this.marginLittle
            }
            this.valueTypeList.reverse()
            this.yValues.reverse()
        }
        this.mPaint.measureText(this.xValueList[position])
        canvas.drawText(this.xValueList[position], this.marginMiddle, this.marginLong - this.marginLittle, this.mPaint)
    }

    /**
     * Finds scale bounds and the label step from all values pooled together, then rebuilds the
     * points.
     */
    private fun initValue() {
        if (this.yValues.size == 0) {
            return
        }
        val min = ArrayList<Float>()
        this.yValues.forEach {
            min.addAll(it)
        }
        // This first pass uses whatever spaceValue the previous call left, which is 5 at the
        // start.
        this.maxValue = ChartUtil.getMaxValue(min, this.spaceValue)
        this.minValue = ChartUtil.getMinValue(min, this.spaceValue)
        this.valueSize = this.maxValue - this.minValue
        this.spaceValue = 1
        when {
            // Picks the label step from the span: a span of 80 gives 10 and a span of 300 gives
            // 50; spans above 10000 keep 1.
            this.valueSize <= 50 -> this.spaceValue = 5
            this.valueSize <= 100 -> this.spaceValue = 10
            this.valueSize <= 500 -> this.spaceValue = 50
            this.valueSize <= 1000 -> this.spaceValue = 100
            this.valueSize <= 5000 -> this.spaceValue = 500
            this.valueSize <= 10000 -> this.spaceValue = 1000
        }
        // Bounds are requested again, now with the chosen step.
        this.maxValue = ChartUtil.getMaxValue(min, this.spaceValue)
        this.minValue = ChartUtil.getMinValue(min, this.spaceValue)
        // Equal bounds would make valueSize zero, and valueSize divides in initData and
        // drawYStraight, so the top is raised by 5.
        if (this.maxValue == this.minValue) {
            this.maxValue += 5
        }
        this.valueSize = this.maxValue - this.minValue
        this.initData()
    }

    /**
     * Positions come from width and the sizes set in onSizeChanged, which rebuilds scorePoints
     * when the size changes.
     */
    private fun initData() {
        // With no Y data there is nothing to place.
        if (this.yValues.size == 0) {
            return
        }
        // 计算原点y坐标值
        if ((this.maxValue > 0) and (this.minValue > 0)) {
            // When both bounds are positive, zero sits on the bottom axis.
            this.originPointY = this.yStartPoint
        } else if ((this.maxValue < 0) and (this.minValue < 0)) {
            // When both bounds are negative, zero sits at the top edge of the plot.
            this.originPointY = this.yEndPoint
        } else {
            // Otherwise zero sits -minValue units above the bottom: minValue -10, valueSize 50 and
            // yStraightLength 400 give 80 px up.
            this.originPointY = this.yStartPoint - this.yStraightLength / this.valueSize * -this.minValue
        }
        this.scorePoints.clear()
        this.yValues.forEachIndexed { lineIndex, pointList ->
            val points = ArrayList<Point>()
            // 每个item控件大小
            val itemWidth = (this.width.toFloat() - this.marginBig * 2) / this.yValues.size
            pointList.forEachIndexed { index, value ->
                // 每个矩形控件大小
                val dValue = (this.yValues[lineIndex].size + 1f)
                // Each group takes an equal slice of the width between the two marginBig edges,
                // and its n bars share that slice minus n + 1 gaps of marginLittle.
                val rectFWidth = (itemWidth - this.marginLittle * dValue) / this.yValues[lineIndex].size
                val startX = (this.marginBig + lineIndex * itemWidth) + this.marginShort + (this.marginLittle * index) + (rectFWidth * index)
                val endX = startX + rectFWidth
                val point = Point()
                // x is the bar center, truncated to an int.
                point.x = ((startX + endX) / 2).toInt()
                // Example: value 25 with minValue 0, valueSize 50 and yStraightLength 400 lands
                // 200 px above the bottom axis; toInt drops the fraction.
                point.y = (this.yStartPoint - this.yStraightLength / this.valueSize * (pointList[index] - this.minValue)).toInt()
                points.add(point)
            }
            this.scorePoints.add(points)
        }
    }

    /**
     * Every event is consumed by returning true, so the view receives the rest of the gesture.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        this.parent.requestDisallowInterceptTouchEvent(true)
        when (event.action) {
            MotionEvent.ACTION_MOVE -> {
                // DOWN and MOVE both hit-test, so dragging moves the highlight from bar to bar.
                this.onActionUpEvent(event)
                this.parent.requestDisallowInterceptTouchEvent(false)
            }
            MotionEvent.ACTION_DOWN -> {
                this.onActionUpEvent(event)
                this.parent.requestDisallowInterceptTouchEvent(false)
            }
            MotionEvent.ACTION_UP -> {
                // Ends the highlight but keeps selectPoint and reports it; the reported index is
                // -1 if no bar was ever hit.
                this.isActionDown = false
                this.invalidate()
                this.parent.requestDisallowInterceptTouchEvent(false)
                this.iOnTouchClickListener?.onTouchUp(this.selectPoint)
            }
            MotionEvent.ACTION_CANCEL -> {
                this.isActionDown = false
                this.invalidate()
                this.parent.requestDisallowInterceptTouchEvent(false)
                this.iOnTouchClickListener?.onTouchUp(this.selectPoint)
            }
        }
        return true
    }

    /**
     * Hit-tests only the first group's bar centers, within marginShort on either side; a matching
     * index then selects that position in every group.
     */
    private fun onActionUpEvent(event: MotionEvent) {
        if (this.scorePoints.size == 0) {
            return
        }
        (0 until this.scorePoints[0].size).forEach { index ->
            if ((event.x > this.scorePoints[0][index].x - this.marginShort)
                    and (event.x < this.scorePoints[0][index].x + this.marginShort)) {
                // If the windows overlap, each match fires onTouchDown and the last match stays
                // selected.
                this.selectPoint = index
                this.isActionDown = true
                this.invalidate()
                this.iOnTouchClickListener?.onTouchDown(this.selectPoint)
            }
        }
    }

    /**
     * Callbacks receive the bar index from selectPoint; onTouchDown can fire several times per
     * gesture as the finger moves.
     */
    interface IOnTouchClickListener {
        fun onTouchDown(position: Int)

        fun onTouchUp(position: Int)
    }

}
