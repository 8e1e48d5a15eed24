/*
 * Shows one topic and its comments on a detail screen, taking the topic either straight from the
 * launching intent or fetching it from the server by id. initData picks the path from the intent's
 * "type" extra, and both paths set the id field that the comment and delete requests send. Every
 * request shows the view's loading state and hides it in onFinish, on success and on failure
 * alike. A successful delete posts a ModuleListEvent of type "delete" and then finishes the
 * current activity, so a list that opened this screen can drop the matching row.
 */
package com.fenritra.scenemanage.module.homepage.topic

import android.content.Intent

import com.google.gson.Gson
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.base.presenter.BaseDetailsPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.Base
import com.fenritra.scenemanage.model.Comment
import com.fenritra.scenemanage.model.CommentModel
import com.fenritra.scenemanage.model.Menu
import com.fenritra.scenemanage.model.ModuleQuery
import com.fenritra.scenemanage.model.Topic
import com.fenritra.scenemanage.model.TopicModel
import com.fenritra.scenemanage.utils.constants.UserConstants
import com.fenritra.scenemanage.utils.event.ModuleListEvent

import org.greenrobot.eventbus.EventBus

/**
 * 功能： 主题详情presenter
 */

class TopicDetailsPresenter : BaseDetailsPresenter<TopicDetailsContract.ITopicDetailsView>(), TopicDetailsContract.ITopicDetailsPresenter {
    /**
     * Holds the topic being shown. It stays null until initData reads it from the intent or a
     * by-id fetch returns a non-empty list, and initAuthority and deleteRequest dereference it
     * with !!.
     */
    var topic: Topic? = null
    var isFirst = true
    private var id = ""
    /**
     * Backing list for the comment view. getCommentRequest replaces its contents and then calls
     * refreshComment, while a response with an empty list leaves the earlier contents unchanged.
     */
    val commentList = ArrayList<Comment>()
    val operateMenuList: MutableList<Menu> = ArrayList()

    override fun initData(intent: Intent) {
        val type = intent.getStringExtra("type")
        if (type == "dataType") {
            // The cast throws if the "topic" extra is missing, so callers that use "dataType" must
            // put a Topic under that key, as TopicListFragment does.
            topic = intent.getSerializableExtra("topic") as Topic
            id=topic!!.id
            iView!!.setData(topic!!)
            getCommentRequest()
            initAuthority()

        } else if (type == "getByIdType") {
            projectId = intent.getStringExtra("projectId") as String
            id = intent.getStringExtra("id") as String
            // Makes only the first successful fetch also load comments; later fetches just redraw
            // the topic.
            isFirstGetById = true
            getTopicByIdRequest()
        }
    }

    override fun initAuthority() {
        // 状态为 -1 时不能评论
        authority!!.comment=topic!!.state != "-1"
        authority!!.update=false
        iView!!.initOperate()
    }


    override fun getTopicByIdRequest() {
        // Falls back to UserConstants.projectId when the intent gave a null or empty project id.
        if (projectId == null || projectId == "") {
            projectId = UserConstants.projectId
        }
        val moduleQuery=ModuleQuery()
        moduleQuery.type= "getByIdType"
        moduleQuery.id = id
        // Only the first page is requested, and only element 0 of the returned list is used.
        moduleQuery.pageNum = "1"
        iView!!.showLoading()

        addSubscription(apiStores!!.getTopic(Gson().toJson(moduleQuery),projectId!!),
                object : ApiCallback<TopicModel>() {
                    override fun onSuccess(model: TopicModel) {
                        if (model.state == 1) {
                            if(model.data!!.list!!.isNotEmpty()){
                                topic = model.data!!.list!![0]
                                if(isFirstGetById){
                                    isFirstGetById=false
                                    iView!!.setData(topic!!)
                                    getCommentRequest()
                                }else{
                                    iView!!.setData(topic!!)
                                }
                                initAuthority()
                            }else{
                                // An empty list is reported as the topic having been deleted, and
                                // the topic field keeps its previous value.
                                iView!!.toast("该数据已被删除...")
                            }

                        } else {
                            iView!!.toast(model.message)
                        }
                    }

                    override fun onFailure(msg: String) {
                        iView!!.toast(msg)
                    }

                    override fun onFinish() {
                        iView!!.hideLoading()
                    }
                }
        )
    }

    override fun getCommentRequest() {
        iView!!.showLoading()
        // Keyed by the id field, so initData must have set it first.
        addSubscription(apiStores!!.getTopicComment(id),
                object : ApiCallback<CommentModel>() {
                    override fun onSuccess(model: CommentModel) {
                        if (model.state == 1) {
                                if(model.data!!.list!!.isNotEmpty()){
                                    commentList.clear()
                                    commentList.addAll(model.data!!.list!!)
                                    iView!!.refreshComment()
                                }
                        } else {
                            iView!!.toast(model.message)
                        }
                    }

                    override fun onFailure(msg: String) {
                        iView!!.toast(msg)
                    }

                    override fun onFinish() {
                        iView!!.hideLoading()
                    }
                }
        )
    }

    override fun deleteRequest() {
        iView!!.showLoading()
        // Needs topic to be non-null as well as id, so it can only run after a topic has been
        // loaded.
        addSubscription(apiStores!!.deleteTopic(id,topic!!.type),
                object : ApiCallback<Base>() {
                    override fun onSuccess(model: Base) {
                        if (model.state == 1) {
                            iView!!.toast("删除成功!")
                            val event = ModuleListEvent()
                            event.type = "delete"
                            EventBus.getDefault().post(event)
                            // The delete event is posted before the activity is finished, so the
                            // list screen learns of the deletion.
                            AppManager.getAppManager().finishActivity()

                        } else {
                            iView!!.toast(model.message)
                        }
                    }

                    override fun onFailure(msg: String) {
                        iView!!.toast(msg)
                    }

                    override fun onFinish() {
                        iView!!.hideLoading()
                    }
                }
        )
    }



}
