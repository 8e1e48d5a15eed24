/*
 * Declares the view and presenter interfaces for the work list; the presenter supplies
 * getDoubleWorkRequest.
 */
package com.fenritra.scenemanage.module.homepage.doubleFirst

import com.fenritra.scenemanage.base.interfaces.IBaseListView

/**
 * @description 创“双优”工作来源模块契约类
 * @fileName DoubleWorkListContract
 */
class DoubleWorkListContract{

    interface IDoubleWorkListView:IBaseListView {

    }

    interface IDoubleWorkListPresenter {
        fun getDoubleWorkRequest()
    }

}
