/*
 * Wraps ViewPager's touch handling so that an IllegalArgumentException thrown while handling a
 * multi-touch event is swallowed instead of ending the app.
 */
package com.fenritra.scenemanage.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * 放置PhotoView的ViewPager：PhotoView缩放时多点触控可能使ViewPager抛出IllegalArgumentException
 * (pointerIndex out of range)，此处忽略该异常
 */
class PhotoViewPager : ViewPager {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return try {
            super.onInterceptTouchEvent(ev)
        } catch (e: IllegalArgumentException) {
            // False means the pager does not intercept, so the event stays with the child page.
            false
        }
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return try {
            super.onTouchEvent(ev)
        } catch (e: IllegalArgumentException) {
            // The event is reported as not consumed by the pager.
            false
        }
    }
}
