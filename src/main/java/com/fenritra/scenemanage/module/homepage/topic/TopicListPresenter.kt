/*
 * Loads a paged list of topics for one module and pushes the results to the list view. initData
 * must run first: it fills the query from the intent and seeds topicList from a cache keyed by
 * type and project id. Each getTopicRequest sends the query as JSON. On page 1 the response
 * replaces the list; on later pages it is appended. The merged list is then written back under the
 * same cache key.
 */
package com.fenritra.scenemanage.module.homepage.topic

import android.content.Intent
import com.google.gson.Gson
import com.fenritra.scenemanage.base.presenter.BaseListPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.ModuleQuery
import com.fenritra.scenemanage.model.Topic
import com.fenritra.scenemanage.model.TopicModel
import com.fenritra.scenemanage.utils.constants.UserConstants

class TopicListPresenter : BaseListPresenter<TopicListContract.ITopicListView>(), TopicListContract.ITopicListPresenter {
    val topicList: MutableList<Topic> = ArrayList()
    var moduleQuery = ModuleQuery()

    override fun initData(intent: Intent) {
        // The intent must carry the "type", "module" and "moduleType" extras, because casting a
        // missing (null) extra to non-null String throws.
        moduleQuery.type = intent.getStringExtra("type") as String
        moduleQuery.module = intent.getStringExtra("module") as String
        moduleQuery.moduleType = intent.getStringExtra("moduleType") as String
        (getCache(moduleQuery.type + "_topic_list_" + UserConstants.projectId) as List<Topic>?)?.let {
            topicList.addAll(it)
        }
    }

    override fun getTopicRequest() {
        moduleQuery.pageNum = pageNum.toString()
        // Later pages send the id of the last loaded topic, so topicList must be non-empty
        // whenever pageNum is not 1. Page 1 sends an empty lastId.
        moduleQuery.lastId = if (pageNum != 1) topicList[topicList.size - 1].id else ""
        // When the query covers all projects, an empty project id is sent instead of the current
        // one.
        val projectId = when (moduleQuery.isAllProject) {
            true -> ""
            false -> UserConstants.projectId
        }
        addSubscription(apiStores!!.getTopic(Gson().toJson(moduleQuery), projectId), object : ApiCallback<TopicModel>() {
            override fun onSuccess(model: TopicModel) {
                when (model.state) {
                    1 -> {
                        // A first-page response replaces the cached or stale list and turns
                        // load-more back on.
                        if (pageNum == 1) {
                            topicList.clear()
                            (iView as TopicListContract.ITopicListView).refreshAdapter()
                            (iView as TopicListContract.ITopicListView).setLoadMoreEnable(true)
                        }
                        if (model.data!!.list!!.isNotEmpty()) {
                            for (topic in model.data!!.list!!) {
                                // Skips topics already in the list, as judged by Topic equality,
                                // so overlapping pages add no duplicates.
                                if (!topicList.contains(topic)) {
                                    topicList.add(topic)
                                }
                            }
                            (iView as TopicListContract.ITopicListView).refreshAdapter()
                            (iView as TopicListContract.ITopicListView).noticeDismiss()
                            // Fewer than 20 items marks the last page. For example, a page of 12
                            // turns load-more off, while a page of exactly 20 leaves it on.
                            if (model.data!!.list!!.size < 20) {
                                (iView as TopicListContract.ITopicListView).setLoadMoreEnable(false)
                            }
                        } else {
                            (iView as TopicListContract.ITopicListView).setLoadMoreEnable(false)
                            // The no-data notice shows only if the whole list is empty, not merely
                            // this page.
                            if (topicList.size == 0) {
                                (iView as TopicListContract.ITopicListView).noticeShow("没有数据-_-")
                            }
                        }
                        setCache(moduleQuery.type + "_topic_list_" + UserConstants.projectId, topicList)
                    }
                    else -> (iView as TopicListContract.ITopicListView).toast(model.message)
                }
            }

            override fun onFailure(msg: String) {
                requestListFail(topicList.size, msg)
            }

            override fun onFinish() {
                (iView as TopicListContract.ITopicListView).setRefreshComplete()
            }

        })
    }
}
