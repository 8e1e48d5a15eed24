/*
 * Measures a ListView at the full height of all its rows instead of the height its parent offers.
 * A scrolling parent such as a ScrollView then shows every item, and the list never scrolls
 * itself.
 */
package com.fenritra.scenemanage.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ListView

/**
 * 不滚动的ListView：高度展开显示全部项，用于ScrollView等滚动容器内
 */
open class MyListView : ListView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The largest AT_MOST height lets the list measure every row.
        val expandSpec = MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, MeasureSpec.AT_MOST)
        // Int.MAX_VALUE shr 2 keeps the size within the bits MeasureSpec leaves beside its two
        // mode bits; the parent's height spec is dropped.
        super.onMeasure(widthMeasureSpec, expandSpec)
    }
}
