/*
 * A freehand stroke. The path starts at the touch-down point, each move() appends a straight
 * segment to the new point, and draw() strokes the whole path with round joins and caps.
 */
package com.fenritra.scenemanage.view.brushes

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path

/**
 * 自由曲线：从起点开始，依次连到手指经过的每个点
 */
class MyPath(x: Float, y: Float, private val size: Int, color: Int) : BaseAction(color) {
    private val path = Path()

    init {
        path.moveTo(x, y)
        // The zero-length segment gives the path something to stroke even if move() is never
        // called.
        path.lineTo(x, y)
    }

    override fun draw(canvas: Canvas) {
        val paint = Paint()
        paint.isAntiAlias = true
        paint.style = Paint.Style.STROKE
        paint.strokeJoin = Paint.Join.ROUND
        paint.strokeCap = Paint.Cap.ROUND
        paint.color = color
        paint.strokeWidth = size.toFloat()
        canvas.drawPath(path, paint)
    }

    override fun move(mx: Float, my: Float) {
        path.lineTo(mx, my)
    }

    override fun setText(content: String) {}
}
