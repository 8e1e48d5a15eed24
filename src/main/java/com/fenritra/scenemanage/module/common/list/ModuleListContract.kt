/*
 * Declares view callbacks that show and clear a load-failure notice, and the presenter's setup
 * entry from an intent.
 */
package com.fenritra.scenemanage.module.common.list

import android.content.Intent

import com.fenritra.scenemanage.base.interfaces.IBaseView

class ModuleListContract {

    interface IModuleListView : IBaseView {

        fun noticeShow(info: String)

        fun noticeDismiss()

    }

    interface IModuleListPresenter {

        fun initData(intent: Intent)
    }
}
