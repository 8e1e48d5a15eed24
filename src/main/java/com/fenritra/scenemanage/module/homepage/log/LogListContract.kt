/*
 * Declares the log list view, built entirely on IBaseListView, and its presenter's single fetch
 * call.
 */
package com.fenritra.scenemanage.module.homepage.log

import com.fenritra.scenemanage.base.interfaces.IBaseListView

class LogListContract {
    interface ILogListView:IBaseListView

    interface ILogListPresenter{
        fun getLogRequest()
    }
}
