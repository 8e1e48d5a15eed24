/*
 * Pairs the acceptance details view, which adds a menu-building callback, with a presenter that
 * fetches and deletes one record.
 */
package com.fenritra.scenemanage.module.homepage.acceptance

import com.fenritra.scenemanage.base.interfaces.IBaseDetailsView

class AcceptanceDetailsContract {
    interface IAcceptanceDetailsView : IBaseDetailsView {
        fun initOperate()
    }

    interface IAcceptanceDetailsPresenter{
        fun getAcceptanceByIdRequest()

        fun deleteRequest()
    }
}
