package com.fenritra.scenemanage.module.homepage.assemble

import android.content.Intent

import com.fenritra.scenemanage.base.interfaces.IBaseView

/**
 * Defines what the component info screen and its presenter each provide: the view fills in data
 * and refreshes its list, and the presenter reads the intent, loads data and submits state.
 */
class ComponentInfoContract {

    interface IComponentInfoView: IBaseView {
        fun setData()
        fun refreshAdapter()
    }

    interface IComponentInfoPresenter {
        fun initData(intent: Intent)
        fun getComponentRequest()
        fun setComponentStateRequest()
    }

}
