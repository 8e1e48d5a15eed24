/*
 * Pairs the assembly home view's three redraw callbacks with the presenter's setup and loading
 * calls that the activity drives.
 */
package com.fenritra.scenemanage.module.homepage.assemble

import android.content.Intent

import com.fenritra.scenemanage.base.interfaces.IBaseView

class AssembleHomeContract {

    interface IAssembleHomeView : IBaseView {

        fun setDelayNumber()
        fun setCountView()
        fun refreshAdapter()

    }

    interface IAssembleHomePresenter {

        fun initData(intent: Intent)

        fun getAssembleHomeRequest()

    }

}
