/*
 * Collapses long text to three lines ending in an ellipsis, and a tap switches between that and
 * unlimited lines. onMeasure decides after each measure whether the view takes taps at all.
 */
package com.fenritra.scenemanage.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * 可展开的文本：默认最多显示3行，超出部分省略；点击展开全文，再次点击收起
 */
class ExpandableTextView : AppCompatTextView {
    private var isExpand = false

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        // These are set before any text arrives, so the first layout is already collapsed.
        maxLines = COLLAPSED_LINES
        ellipsize = TextUtils.TruncateAt.END
        setOnClickListener {
            isExpand = !isExpand
            // Int.MAX_VALUE removes the line limit; the next measure recomputes clickability.
            maxLines = if (isExpand) Int.MAX_VALUE else COLLAPSED_LINES
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Only text that is cut off (or already expanded) takes taps; short text leaves them to the
        // list row around it.
        val textLayout = layout
        // Take a 5-line text: collapsed, the last shown line has an ellipsis count above 0, so the
        // view is clickable. A 2-line text has no ellipsis and is not clickable unless it is
        // expanded.
        isClickable = isExpand ||
                (textLayout != null && lineCount > 0 && textLayout.getEllipsisCount(lineCount - 1) > 0)
    }

    companion object {
        private const val COLLAPSED_LINES = 3
    }
}
