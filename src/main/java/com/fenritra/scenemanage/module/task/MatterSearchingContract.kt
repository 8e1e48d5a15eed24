/*
 * Declares the matter filter screen's view, which shows a type dialog, and its presenter, which
 * reads the intent and requests types.
 */
package com.fenritra.scenemanage.module.task

import android.content.Intent

import com.fenritra.scenemanage.base.interfaces.IBaseView

/**
 * @describe 事项筛选Contract
 */
class MatterSearchingContract {
    interface IMatterSearchingView : IBaseView {
        fun typeDialog()
    }

    interface IMatterSearchingPresenter{
        fun initData(intent: Intent)
        fun getTypeRequest()
    }
}
