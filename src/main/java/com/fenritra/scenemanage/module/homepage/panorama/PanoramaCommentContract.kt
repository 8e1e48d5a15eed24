/*
 * Declares the list-view and presenter interfaces the panorama comment screen and its presenter
 * implement.
 */
package com.fenritra.scenemanage.module.homepage.panorama

import com.fenritra.scenemanage.base.interfaces.IBaseListView

class PanoramaCommentContract {

    interface IPanoramaCommentPresenter {
        fun getCommentRequest()
    }

    interface IPanoramaCommentView : IBaseListView {
        fun adapterRemove(position: Int)
    }
}
