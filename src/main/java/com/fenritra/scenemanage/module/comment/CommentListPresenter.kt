/*
 * Holds the comments shown by CommentListActivity, filled once from the launching Intent.
 */
package com.fenritra.scenemanage.module.comment

import android.content.Intent
import com.fenritra.scenemanage.base.presenter.BaseListPresenter
import com.fenritra.scenemanage.model.Comment

class CommentListPresenter : BaseListPresenter<CommentListContract.ICommentListView>(),CommentListContract.ICommentListPresenter{

    private var id: String? = null

    var isDelete = false

    /**
     * This is the same instance the activity's adapter reads, so it is filled in place and never
     * replaced.
     */
    val commentList: ArrayList<Comment> = ArrayList()


    override fun initData(intent: Intent) {
        // The caller must put an ArrayList<Comment> under "commentList"; if that extra is missing,
        // the cast throws.
        commentList.addAll(intent.getSerializableExtra("commentList")
                as ArrayList<Comment>)
        (iView!! as CommentListContract.ICommentListView).refreshAdapter()
    }

    override fun deleteCommentRequest(position: Int) {
        (iView!! as CommentListContract.ICommentListView).showLoading()
    }
}
