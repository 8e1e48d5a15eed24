/*
 * Gives chart views one hook: onDraw calls render after the base drawing, so subclasses only paint
 * the chart. pieDefaultSpadding is computed again on each read, as 20dp on each side; on a
 * density-2 screen that is 40px each.
 */
package com.fenritra.scenemanage.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import com.garlerix.libutils.common.DensityUtils

/**
 * 图表视图基类：onDraw时调用子类的render绘制图表
 */
abstract class DemoView : View {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * 饼图默认内边距(px)：左、上、右、下
     */
    protected val pieDefaultSpadding: FloatArray
        get() = floatArrayOf(
            DensityUtils.dip2px(context, 20f).toFloat(),
            DensityUtils.dip2px(context, 20f).toFloat(),
            DensityUtils.dip2px(context, 20f).toFloat(),
            DensityUtils.dip2px(context, 20f).toFloat()
        )

    /**
     * 绘制图表
     */
    abstract fun render(canvas: Canvas)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // This runs after super.onDraw, so the chart is painted over the background.
        render(canvas)
    }
}
