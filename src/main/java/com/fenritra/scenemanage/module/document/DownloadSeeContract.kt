/*
 * Defines the presenter calls the folder screen makes, loading files and changing path, and the
 * view callbacks that redraw it.
 */
package com.fenritra.scenemanage.module.document

import com.fenritra.scenemanage.base.interfaces.IBaseView

class DownloadSeeContract {
    interface IDownloadSeePresenter {
        fun getFile()
        fun getPathString(): String
        fun showChange(path: String)
    }

    interface IDownloadSeeView : IBaseView {
        fun initAdapter()
        fun pathShow(path: String)
        fun refreshAdapter()
    }

}
