package com.fenritra.scenemanage.module.homepage.doubleFirst

import com.fenritra.scenemanage.base.interfaces.IBaseListView

/**
 * Pairs the list presenter, which has one request for plan or summary, with a view that adds
 * nothing to IBaseListView.
 */
class DoubleYearContract {

    interface IDoubleYearPresenter {
        //双优年度计划或总结
        fun getDoubleYearRequest()
    }

    interface IDoubleYearView : IBaseListView
}
