/*
 * Pairs the add/edit log view, which can check for unsaved edits and offer a draft dialog, with
 * its presenter's setup and submit calls.
 */
package com.fenritra.scenemanage.module.homepage.log

import android.content.Intent

import com.fenritra.scenemanage.base.interfaces.IBaseAddView

class AddLogContract {
    interface IAddLogView : IBaseAddView {
        fun isHaveEdit()
        fun selectDraftDialog(isBack: Boolean)
    }

    interface IAddLogPresenter {
        fun initData(intent: Intent)
        fun updateRequest(appendix: String,deleteImage: String)
    }
}
