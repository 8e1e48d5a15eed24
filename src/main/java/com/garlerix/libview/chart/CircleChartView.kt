package com.garlerix.libview.chart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.garlerix.libutils.common.DensityUtils

/**
 * 圆环图
 *
 * A ring split into one arc per value, each arc's share of the ring being its value's share of
 * the total, drawn clockwise from the top. The ring takes the left part of the view; the legend
 * (a color square and the type text per value) is listed to its right. Values, type texts and
 * colors pair up by index.
 */
class CircleChartView : View {

    private val values: MutableList<Int> = ArrayList()
    private val valueTypeList: MutableList<String> = ArrayList()
    private val colorTypeList: MutableList<Int> = ArrayList()

    private val marginLittle = DensityUtils.dip2px(context, 4f).toFloat()
    private val marginShort = DensityUtils.dip2px(context, 8f).toFloat()
    private val marginMiddle = DensityUtils.dip2px(context, 16f).toFloat()

    private val ringWidth = DensityUtils.dip2px(context, 20f).toFloat() // 圆环宽度
    private val legendSize = DensityUtils.dip2px(context, 10f).toFloat() // 图例色块尺寸

    private val ringPaint: Paint = Paint() // 圆环画笔
    private val textPaint: Paint = Paint() // 字体画笔
    private val rectF = RectF()

    constructor(context: Context) : super(context) {
        this.initPaint()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.initPaint()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        this.initPaint()
    }

    /**
     * Copies the entries, so later changes to the caller's list are not seen. None of the setters
     * invalidate, so a redraw is left to the caller.
     */
    fun setValues(values: List<Int>) {
        this.values.clear()
        this.values.addAll(values)
    }

    fun setValueTypes(values: List<String>) {
        this.valueTypeList.clear()
        this.valueTypeList.addAll(values)
    }

    fun setColorTypes(values: List<Int>) {
        this.colorTypeList.clear()
        this.colorTypeList.addAll(values)
    }

    private fun initPaint() {
        this.ringPaint.isAntiAlias = true//抗锯齿
        this.ringPaint.style = Paint.Style.STROKE//画笔样式空心
        this.ringPaint.strokeWidth = this.ringWidth

        this.textPaint.isAntiAlias = true
        this.textPaint.style = Paint.Style.FILL
        this.textPaint.color = Color.BLACK
        this.textPaint.textSize = DensityUtils.sp2px(context, 12f).toFloat()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Nothing is drawn until values are set.
        if (this.values.size == 0) {
            return
        }
        this.drawRing(canvas)
        this.drawLegend(canvas)
    }

    /**
     * The ring fills the height of the view but at most half its width, centered in the left
     * half. A zero total leaves only the grey track.
     */
    private fun drawRing(canvas: Canvas) {
        val diameter = minOf(height.toFloat(), width / 2f) - this.marginMiddle * 2
        if (diameter <= this.ringWidth) {
            return
        }
        val centerX = width / 4f
        val centerY = height / 2f
        // The stroke is centered on the oval, so the oval is inset by half the ring width.
        val radius = (diameter - this.ringWidth) / 2
        this.rectF.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius)

        this.ringPaint.color = Color.rgb(232, 232, 232)
        canvas.drawArc(this.rectF, 0f, 360f, false, this.ringPaint)

        val total = this.values.sum()
        if (total <= 0) {
            return
        }
        // Arcs follow each other clockwise from 12 o'clock; e.g. 25 of 200 sweeps 45 degrees.
        var startAngle = -90f
        this.values.forEachIndexed { index, value ->
            val sweepAngle = 360f * value / total
            if (this.colorTypeList.size > index) {
                this.ringPaint.color = this.colorTypeList[index]
            }
            canvas.drawArc(this.rectF, startAngle, sweepAngle, false, this.ringPaint)
            startAngle += sweepAngle
        }
    }

    /**
     * One row per type text in the right half, the rows spread evenly over the height.
     */
    private fun drawLegend(canvas: Canvas) {
        if (this.valueTypeList.size == 0) {
            return
        }
        val startX = width / 2f + this.marginShort
        val rowHeight = height.toFloat() / this.valueTypeList.size
        val fontMetrics = this.textPaint.fontMetrics
        this.valueTypeList.forEachIndexed { index, value ->
            val centerY = rowHeight * index + rowHeight / 2
            if (this.colorTypeList.size > index) {
                this.ringPaint.color = this.colorTypeList[index]
            }
            this.ringPaint.style = Paint.Style.FILL
            canvas.drawRect(startX, centerY - this.legendSize / 2, startX + this.legendSize,
                    centerY + this.legendSize / 2, this.ringPaint)
            this.ringPaint.style = Paint.Style.STROKE
            // The baseline is moved so the text is centered on the row like the square.
            val baseline = centerY - (fontMetrics.ascent + fontMetrics.descent) / 2
            canvas.drawText(value, startX + this.legendSize + this.marginLittle * 2, baseline, this.textPaint)
        }
    }
}
