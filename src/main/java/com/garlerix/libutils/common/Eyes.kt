package com.garlerix.libutils.common

import android.app.Activity
import android.view.View
import android.view.WindowManager

/**
 * Status bar styling.
 */
object Eyes {

    /**
     * Paints the status bar with color and switches its icons and text to dark, for light
     * backgrounds such as white.
     */
    @Suppress("DEPRECATION")
    fun setStatusBarLightMode(activity: Activity, color: Int) {
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = color
        val decorView = window.decorView
        decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }
}
