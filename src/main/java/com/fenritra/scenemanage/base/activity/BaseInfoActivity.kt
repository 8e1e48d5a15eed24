/*
 * Base info screen that shows a load-failure layout by inflating a ViewStub once and then only
 * toggling that view's visibility. Later calls reuse the inflated view, and hiding works only
 * after it exists.
 */
package com.fenritra.scenemanage.base.activity

import android.view.View
import android.view.ViewStub
import android.widget.TextView

import com.fenritra.scenemanage.R

/**
 * base 信息展示界面
 */
abstract class BaseInfoActivity : BaseActivity() {

    /**
     * Null until the stub is first inflated, then reused, so the tip text and click listener from
     * the first call stay in place.
     */
    private var loadErrorView: View? = null

    /**
     * 显示数据加载失败的界面
     */
     fun showLoadFailView(tip: String, listener: View.OnClickListener?) {
        //已经存在了
        if (loadErrorView != null) {
            loadErrorView?.visibility = View.VISIBLE
            return
        }
        // After inflation the stub leaves the hierarchy and this lookup would return null, which
        // is why the inflated view is cached; a layout without the stub shows nothing.
        val errorStub = findViewById<ViewStub>(R.id.load_fail_view)
        errorStub?.let {
            loadErrorView = it.inflate()
            val failTipsTv: TextView? = loadErrorView?.findViewById(R.id.load_fail_tv)
            failTipsTv?.text = tip
            val rootLayout: View? = loadErrorView?.findViewById(R.id.layout_load_fail_root)
            rootLayout?.setOnClickListener(listener)
        }
    }

    /**
     * 隐藏数据加载失败的界面
     */
    fun hideLoadFailView() {
        //已经存在了
        if (loadErrorView != null) {
            // Before the first showLoadFailView there is no view, so this does nothing.
            loadErrorView?.visibility = View.GONE
            return
        }
    }
}
