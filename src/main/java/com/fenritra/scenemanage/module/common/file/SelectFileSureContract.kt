/*
 * Pairs a view that shows a path, builds and refreshes its file adapter and sets its result with a
 * presenter that loads files and uploads them.
 */
package com.fenritra.scenemanage.module.common.file

import android.content.Intent

import com.fenritra.scenemanage.base.interfaces.IBaseView

class SelectFileSureContract {

    interface ISelectFileSureView : IBaseView{

        fun pathShow(path: String)

        fun initAdapter()

        fun refreshAdapter()

        fun setResult(resultOk: Int)

    }

    interface ISelectFileSurePresenter {

        fun setFileList(intent: Intent)

        fun uploadFileRequest(appendix: String)

    }

}
