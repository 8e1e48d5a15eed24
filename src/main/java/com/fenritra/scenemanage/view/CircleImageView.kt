/*
 * Clips the normal image drawing to a circle centred in the view, with a radius of half the
 * shorter side.
 */
package com.fenritra.scenemanage.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * 圆形头像：图片按控件较短边裁成居中的圆形显示
 */
class CircleImageView : AppCompatImageView {
    private val circlePath = Path()

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onDraw(canvas: Canvas) {
        // The one Path is reused on every draw, so without reset the circles would pile up.
        circlePath.reset()
        // For a 200×100 view the circle is centred at (100, 50) with radius 50.
        circlePath.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW)
        canvas.save()
        canvas.clipPath(circlePath)
        super.onDraw(canvas)
        canvas.restore()
    }
}
