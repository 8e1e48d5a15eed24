/*
 * Lists the presenter's three requests (fetch the topic, fetch its comments, delete it) and the
 * two view callbacks the activity adds to IBaseDetailsView.
 */
package com.fenritra.scenemanage.module.homepage.topic

import com.fenritra.scenemanage.base.interfaces.IBaseDetailsView

class TopicDetailsContract {

    // p层接口
    interface ITopicDetailsPresenter {
        fun getTopicByIdRequest() // 根据Id查询topic

        fun getCommentRequest() // 查询所有对该topic的评论

        fun deleteRequest() // 删除

    }

    // v层接口
    interface ITopicDetailsView : IBaseDetailsView {

        fun initOperate()

        fun refreshComment()
    }
}
