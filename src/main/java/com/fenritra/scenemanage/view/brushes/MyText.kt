/*
 * Draws content at the fixed baseline point (x, y) with a text size five times size; setText
 * replaces the string and move ignores drags.
 */
package com.fenritra.scenemanage.view.brushes

import android.graphics.Canvas
import android.graphics.Paint

class MyText(val x:Float,val y:Float, private val size: Int, color: Int) : BaseAction(color) {
    private var content = ""
    override fun setText(content: String) {
        this.content = content
    }

    public override fun draw(canvas: Canvas) {
        val p1 = Paint()
        p1.color = color
        p1.textSize = size * 5f
        canvas.drawText(content, x, y, p1)
    }

    public override fun move(mx: Float, my: Float) {}
}
