/*
 * Declares the comment list's presenter request and a view that adds a row-removal callback.
 */
package com.fenritra.scenemanage.module.homepage.browse

import com.fenritra.scenemanage.base.interfaces.IBaseListView

class BrowseCommentContract {
    interface IBrowseCommentPresenter {
        fun getCommentRequest()
    }

    interface IBrowseCommentView : IBaseListView {
        fun adapterRemove(position:Int)
    }
}
