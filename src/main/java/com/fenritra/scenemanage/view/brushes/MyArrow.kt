/*
 * Draws a filled arrow from the start point fixed at construction to an end point that move
 * updates, and the end begins equal to the start. The outline is rebuilt from both points on every
 * draw, and setText does nothing.
 */
package com.fenritra.scenemanage.view.brushes

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path

/**
 * 箭头
 */
class MyArrow(private val startX: Float, private val startY: Float, private val size: Int, color: Int) : BaseAction(color) {
    private var stopX: Float
    private var stopY: Float

    init {
        //设置当前正在画的线在起始点和结束点都等于起始点
        stopX = startX
        stopY = startY
    }

    override fun draw(canvas: Canvas) {
        val paint = Paint()
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        paint.color = color
        paint.strokeWidth = size.toFloat()
        val A = 20.0f //箭头长度
        // lineAngle is the line's length, aMiddle is the point 20 px back from the tip, and
        // dividing the offsets by arrowX gives a unit perpendicular. Example: start (0,0), stop
        // (100,0) and size 5 give aMiddle (80,0) and the outline (0,0), (80,-5), (80,-10),
        // (100,0), (80,10), (80,5). That is a shaft tapering from the start to width 10 under a
        // head 20 wide.
        val lineAngle = Math.sqrt(((stopX - startX) * (stopX - startX) + (stopY - startY)
                * (stopY - startY)).toDouble())
        val aMiddleX = (stopX - A * (stopX - startX) / lineAngle).toFloat()
        val aMiddleY = (stopY - A * (stopY - startY) / lineAngle).toFloat()
        val arrowX = Math.sqrt(((aMiddleX - startX) * (aMiddleX - startX) + (aMiddleY - startY)
                * (aMiddleY - startY)).toDouble())

        val p1 = Path()
        p1.moveTo(startX, startY)
        p1.lineTo((aMiddleX + size * (aMiddleY - startY) / arrowX).toFloat(),
                (aMiddleY - size * (aMiddleX - startX) / arrowX).toFloat())
        p1.lineTo((aMiddleX + 2.0f * size * (aMiddleY - startY) / arrowX).toFloat(),
                (aMiddleY - 2.0f * size * (aMiddleX - startX) / arrowX).toFloat())
        p1.lineTo(stopX, stopY)
        p1.lineTo((aMiddleX - 2.0f * size * (aMiddleY - startY) / arrowX).toFloat(),
                (aMiddleY + 2.0f * size * (aMiddleX - startX) / arrowX).toFloat())
        p1.lineTo((aMiddleX - size * (aMiddleY - startY) / arrowX).toFloat(),
                (aMiddleY + size * (aMiddleX - startX) / arrowX).toFloat())
        canvas.drawPath(p1, paint)
    }

    override fun move(mx: Float, my: Float) {
        stopX = mx
        stopY = my
    }

    override fun setText(content: String) {}
}
