/*
 * Callback that passes the clicked toolbar view to the listener.
 */
package com.fenritra.scenemanage.interfaces

import android.view.View

/**
 * Desc：ToolBar按钮点击事件回调
 */
interface IToolBarBack {
    fun onClick(view: View)
}
