/*
 * Declares the contract for the add-or-edit Change screen: the presenter loads intent data,
 * fetches units and submits, while the view adds unit and state dialogs.
 */
package com.fenritra.scenemanage.module.homepage.change

import android.content.Intent
import com.fenritra.scenemanage.base.interfaces.IBaseAddView
import com.fenritra.scenemanage.model.OrgModel

class AddChangeContract {
    interface IAddChangePresenter {
        fun initData(intent: Intent)

        fun getStartUnitRequest()

        fun updateRequest(appendix: String, deleteImage: String)
    }

    interface IAddChangeView : IBaseAddView {
        fun startUnitDialog(orgS: OrgModel.Orgs)
        fun selectStateDialog()
    }
}
