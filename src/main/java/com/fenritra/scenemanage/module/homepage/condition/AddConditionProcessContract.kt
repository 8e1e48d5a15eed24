/*
 * Lists the view calls the process presenter relies on (showing a status, opening the status
 * picker, reading content) and the presenter's load and submit operations.
 */
package com.fenritra.scenemanage.module.homepage.condition

import android.content.Intent

import com.fenritra.scenemanage.base.interfaces.IBaseView

class AddConditionProcessContract {

    interface IAddConditionProcessView : IBaseView {
        fun setState(state: String)

        fun stateDialog()

        fun getContent(): String
    }

    interface IAddConditionProcessPresenter {
        fun initData(intent: Intent)
        fun addConditionProcess(appendix: String, userIdList: String)
    }


}
