/*
 * Declares the view and presenter for a monitor list screen. The view adds model-path visibility,
 * a table heading and a search dialog to the base list view. The presenter handles paging, intent
 * setup, item selection and two requests.
 */
package com.fenritra.scenemanage.module.homepage.pit

import android.content.Intent

import com.fenritra.scenemanage.base.interfaces.IBaseListView

class MonitorListContract {

    interface IMonitorListView : IBaseListView {
        fun setModelPath(isShow: Boolean)
        fun setTableHead(itemName: String)
        fun searchDialog()
        fun hideSearchDialog()
    }

    interface IMonitorListPresenter {
        fun resetPageNum()
        fun addPageNum()
        fun initData(intent: Intent)
        fun getModelUrl(): String
        fun setMonitorItem(position: Int)
        fun getPointItemRequest()
        fun getPointRequest()
    }
}
