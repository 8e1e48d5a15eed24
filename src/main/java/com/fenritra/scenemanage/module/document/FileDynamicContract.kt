/*
 * Declares the view and presenter contracts for the document activity list.
 */
package com.fenritra.scenemanage.module.document

import android.content.Intent
import com.fenritra.scenemanage.base.interfaces.IBaseListView

class FileDynamicContract {

    interface IFileDynamicView : IBaseListView
    interface IFileDynamicPresenter {
        fun initData(intent: Intent)
        fun getFileDynamicRequest()
    }
}
