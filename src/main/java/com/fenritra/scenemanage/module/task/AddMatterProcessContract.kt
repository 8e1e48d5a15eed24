/*
 * Pairs the matter-processing screen with its presenter: the presenter reads the mode from the
 * Intent, pulls the deal type and opinion from the view, and calls changeView and
 * setFinishActivity back.
 */
package com.fenritra.scenemanage.module.task

import android.content.Intent
import com.fenritra.scenemanage.base.interfaces.IBaseView

class AddMatterProcessContract {

    interface IAddMatterProcessView : IBaseView {
        fun getDealType(): String
        fun changeView()
        fun setFinishActivity()
        fun getContent(): String
    }

    interface IAddMatterProcessPresenter {
        fun dealMatterRequest(appendix: String)
        fun initData(intent: Intent)
    }
}
