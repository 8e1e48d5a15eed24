package com.garlerix.libutils.common

import android.content.Context

/**
 * Screen size in pixels, for the current orientation.
 */
object ScreenUtils {

    fun getScreenWidth(context: Context): Int {
        return context.resources.displayMetrics.widthPixels
    }

    fun getScreenHeight(context: Context): Int {
        return context.resources.displayMetrics.heightPixels
    }
}
