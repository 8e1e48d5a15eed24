/*
 * Declares the contract between the add-matter screen and its presenter: setup from an Intent,
 * submit, and a type fetch that ends in typeDialog.
 */
package com.fenritra.scenemanage.module.task

import android.content.Intent

import com.fenritra.scenemanage.base.interfaces.IBaseAddView

class AddMatterContract {
    interface IAddMatterPresenter {
        fun initData(intent: Intent)
        fun updateRequest(appendix: String,deleteImage: String, userIdList: String)
        fun getTypeRequest()
    }

    interface IAddMatterView : IBaseAddView {
        fun typeDialog()
    }
}
