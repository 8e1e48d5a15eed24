package com.fenritra.scenemanage.view.brushes

import android.graphics.Canvas

/**
 * 涂鸦的一笔：按起点创建，随手指移动更新，再绘制到画布上
 */
abstract class BaseAction(val color: Int) {

    /**
     * 绘制到画布
     */
    abstract fun draw(canvas: Canvas)

    /**
     * 手指移动到(mx, my)
     */
    abstract fun move(mx: Float, my: Float)

    /**
     * 设置文字，只有文字动作使用
     */
    abstract fun setText(content: String)
}
