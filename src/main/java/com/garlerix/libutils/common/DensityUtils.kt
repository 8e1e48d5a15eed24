package com.garlerix.libutils.common

import android.content.Context
import android.util.TypedValue

/**
 * dp and sp to pixels, rounded to the nearest whole pixel.
 */
object DensityUtils {

    fun dip2px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    fun sp2px(context: Context, spValue: Float): Int {
        val px = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP, spValue, context.resources.displayMetrics
        )
        return (px + 0.5f).toInt()
    }
}
