/*
 * Declares the comment list's view and presenter roles; the view adds row removal by position to
 * IBaseListView.
 */
package com.fenritra.scenemanage.module.comment

import com.fenritra.scenemanage.base.interfaces.IBaseListView

class CommentListContract{


    interface ICommentListView : IBaseListView{
        fun adapterRemove(position: Int)
    }


    interface ICommentListPresenter{
        fun deleteCommentRequest(position:Int)

    }
}
