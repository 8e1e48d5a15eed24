/*
 * Pairs the add-acceptance view, which validates the form into an Acceptance, with a presenter
 * that loads from an intent and saves using appendix and deleted-image strings.
 */
package com.fenritra.scenemanage.module.homepage.acceptance

import android.content.Intent

import com.fenritra.scenemanage.base.interfaces.IBaseAddView
import com.fenritra.scenemanage.model.Acceptance

class AddAcceptanceContract {
    interface  IAddAcceptanceView:IBaseAddView {

        fun publishAcceptance(acceptance: Acceptance):Boolean

        fun selectStateDialog()
    }

    interface  IAddAcceptancePresenter {

        fun initData(intent: Intent)

        fun updateRequest(appendix:String, deleteImage:String)
    }
}
