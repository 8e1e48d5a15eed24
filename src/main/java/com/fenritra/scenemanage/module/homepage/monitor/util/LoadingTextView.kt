package com.fenritra.scenemanage.module.homepage.monitor.util

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * Shown over the player while a stream loads. The screen writes the loading progress into it as
 * text ("40%") and keeps the number as its tag.
 */
class LoadingTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        AppCompatTextView(context, attrs, defStyleAttr)
