/*
 * Defines the comment-details contract. The view fills the header, refreshes replies, and supplies
 * and clears the reply text; the presenter fetches the comment and replies, adds a reply and
 * deletes.
 */
package com.fenritra.scenemanage.module.homepage.panorama

import com.fenritra.scenemanage.base.interfaces.IBaseDetailsView
import com.fenritra.scenemanage.model.PanoramaComment

class PanoramaDetailsContract {

    interface IPanoramaDetailsView : IBaseDetailsView {

        fun initHeadData(panoramaComment: PanoramaComment)

        // 刷新回复列表
        fun refreshComment()

        // 获取回复内容
        fun getComment(): String

        fun resetComment()
    }

    interface IPanoramaDetailsPresenter {

        fun getPanoramaCommentById()

        fun getCommentRequest()

        fun addCommentRequest()

        fun deleteRequest()
    }
}
