/*
 * Declares the condition list view and a presenter that must provide getConditionRequest.
 */
package com.fenritra.scenemanage.module.homepage.condition

import com.fenritra.scenemanage.base.interfaces.IBaseListView

class ConditionListContract {

    interface IConditionListView : IBaseListView

    interface IConditionListPresenter {

        fun getConditionRequest()
    }
}
