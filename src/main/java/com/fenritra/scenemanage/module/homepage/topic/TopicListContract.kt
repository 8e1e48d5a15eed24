/*
 * Declares the topic list view and a presenter whose one job is requesting topics.
 */
package com.fenritra.scenemanage.module.homepage.topic

import com.fenritra.scenemanage.base.interfaces.IBaseListView

class TopicListContract {
    interface ITopicListView : IBaseListView {

    }

    interface ITopicListPresenter {
        fun getTopicRequest()
    }
}
