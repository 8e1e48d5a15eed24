/*
 * Defines the comment screen's view, which exposes the entered text, and its presenter, which
 * reads intent extras and then sends either a condition comment or a topic comment.
 */
package com.fenritra.scenemanage.module.comment

import android.content.Intent
import com.fenritra.scenemanage.base.interfaces.IBaseView

class AddCommentContract {

    interface IAddCommentView : IBaseView {

        val content: String

    }

    interface IAddCommentPresenter {

        fun initData(intent: Intent)

        fun addComment(appendix: String, userIdList: String)

        fun addConditionCommentRequest(appendix: String, userIdList: String)

        fun addTopicCommentRequest(appendix: String, userIdList: String)

    }

}
