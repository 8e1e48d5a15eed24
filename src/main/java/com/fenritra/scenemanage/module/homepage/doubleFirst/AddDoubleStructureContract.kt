/*
 * Pairs the add/edit structure view, which adds isHaveEdit to IBaseAddView, with a presenter that
 * reads the launching intent and sends an update with appendix and deleteImage strings.
 */
package com.fenritra.scenemanage.module.homepage.doubleFirst

import android.content.Intent
import com.fenritra.scenemanage.base.interfaces.IBaseAddView

class AddDoubleStructureContract {

    interface IAddDoubleStructureView : IBaseAddView {
        fun isHaveEdit()
    }

    interface IAddAddDoubleStructurePresenter {
        fun initData(intent: Intent)
        fun updateRequest(appendix: String, deleteImage: String)
    }
}
