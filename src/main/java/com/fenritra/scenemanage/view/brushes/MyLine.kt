/*
 * A straight-line stroke. The start point is fixed at creation, move() replaces the end point, and
 * draw() strokes the segment between them with the given width and color.
 */
package com.fenritra.scenemanage.view.brushes

import android.graphics.Canvas
import android.graphics.Paint

/**
 * 直线：起点固定，终点跟随手指
 */
class MyLine(private val startX: Float, private val startY: Float, private val size: Int, color: Int) : BaseAction(color) {
    // Until move() is called, the stop point equals the start point.
    private var stopX: Float = startX
    private var stopY: Float = startY

    override fun draw(canvas: Canvas) {
        // A fresh Paint is built on each draw, so no style is shared between strokes.
        val paint = Paint()
        paint.isAntiAlias = true
        paint.style = Paint.Style.STROKE
        paint.color = color
        paint.strokeWidth = size.toFloat()
        canvas.drawLine(startX, startY, stopX, stopY, paint)
    }

    override fun move(mx: Float, my: Float) {
        stopX = mx
        stopY = my
    }

    /**
     * Lines carry no text, so this does nothing.
     */
    override fun setText(content: String) {}
}
