/*
 * Declares the view and presenter interfaces for the organization-structure list; the presenter
 * supplies getDoubleStructureRequest.
 */
package com.fenritra.scenemanage.module.homepage.doubleFirst

import com.fenritra.scenemanage.base.interfaces.IBaseListView

/**
 * @description 创“双优”组织结构来源模块契约类
 * @fileName DoubleStructureListContract
 */
class DoubleStructureListContract {

    interface IDoubleStructureListView:IBaseListView {

    }

    interface IDoubleStructureListPresenter {
        fun getDoubleStructureRequest()
    }
}
