/*
 * A single dot at a fixed point, drawn with a default Paint where only the color is set; move()
 * and setText() do nothing.
 */
package com.fenritra.scenemanage.view.brushes

import android.graphics.Canvas
import android.graphics.Paint

/**
 * 点
 */
class MyPoint(private val x: Float, private val y: Float, color: Int) : BaseAction(color) {

    override fun draw(canvas: Canvas) {
        val paint = Paint()
        paint.color = color
        canvas.drawPoint(x, y, paint)
    }

    override fun move(mx: Float, my: Float) {}

    override fun setText(content: String) {}
}
