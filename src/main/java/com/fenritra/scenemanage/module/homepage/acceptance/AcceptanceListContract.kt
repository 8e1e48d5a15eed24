/*
 * Pairs the acceptance list view, a plain IBaseListView, with a presenter that has one fetch call.
 */
package com.fenritra.scenemanage.module.homepage.acceptance

import com.fenritra.scenemanage.base.interfaces.IBaseListView

class AcceptanceListContract {

    interface IAcceptanceListView : IBaseListView

    interface IAcceptanceListPresenter {

        fun getAcceptanceRequest()

    }
}
