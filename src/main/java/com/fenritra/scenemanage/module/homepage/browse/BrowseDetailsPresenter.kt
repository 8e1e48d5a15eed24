/*
 * Drives a screen showing one browse comment and its reply thread. initData picks the start path
 * from the intent's "type" extra: "dataType" takes a serialized BrowseComment and loads replies at
 * once, while "getByIdType" fetches the comment by id first and then loads its replies. Each
 * request goes through addSubscription with an ApiCallback that calls showLoading before the
 * request and hideLoading in onFinish, and treats state 1 as success. All requests use the shared
 * id field, so initData must run before any of them. Adding a reply or deleting the comment posts
 * an EventBus event for subscribers.
 */
package com.fenritra.scenemanage.module.homepage.browse

import android.content.Intent
import android.text.TextUtils
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.base.presenter.BaseDetailsPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.Base
import com.fenritra.scenemanage.model.BrowseComment
import com.fenritra.scenemanage.model.BrowseCommentModel
import com.fenritra.scenemanage.model.Comment
import com.fenritra.scenemanage.model.CommentModel
import com.fenritra.scenemanage.utils.event.ModuleDetailsEvent
import com.fenritra.scenemanage.utils.event.ModuleListEvent
import com.garlerix.libutils.common.SPUtils
import org.greenrobot.eventbus.EventBus

class BrowseDetailsPresenter: BaseDetailsPresenter<BrowseDetailsContract.IBrowseDetailsView>(), BrowseDetailsContract.IBrowseDetailsPresenter {

    /**
     * Reply list read by the view; it is cleared and refilled in place, so the view keeps the same
     * instance and only needs refreshComment.
     */
    val commentList = ArrayList<Comment>()
    /**
     * Comment shown in the header; replaced each time getBrowseCommentById finds a result.
     */
    var browseComment: BrowseComment? = null
    /**
     * Comment id sent with every request in this presenter; set only in initData.
     */
    private var id: String? = null

    override fun initData(intent: Intent) {
        // A missing or unknown type matches no branch, so id stays null and no request starts.
        when(intent.getStringExtra("type")){
            "dataType" -> {
                browseComment = intent.getSerializableExtra("comment") as BrowseComment
                id = browseComment!!.commentId

                iView!!.initHeadData(browseComment!!)
                getCommentRequest()
            }

            "getByIdType" -> {
                projectId = intent.getStringExtra("projectId")
                id = intent.getStringExtra("id")
                // Marks the next successful fetch as the first one, so it builds the header and
                // loads replies instead of only calling setData.
                isFirstGetById = true
                getBrowseCommentById()
            }
        }
    }

    override fun getBrowseCommentById() {
        // Uses the stored projectId when the intent gave none or an empty one.
        if(TextUtils.isEmpty(projectId)){
            projectId = SPUtils.get(MyApplication.context, "projectId", "") as String
        }
        iView!!.showLoading()
        addSubscription(apiStores!!.getBrowseComment("", id!!, ""), object : ApiCallback<BrowseCommentModel>(){
            override fun onSuccess(model: BrowseCommentModel) {
                if (model.state == 1) {
                    // An empty list means the comment is gone: the user gets a toast and the
                    // current activity is finished.
                    if (model.data!!.list!!.isNotEmpty()) {
                        browseComment = model.data!!.list!![0]

                        // Only the first fetch calls initHeadData and getCommentRequest; later
                        // calls only pass the new comment to setData.
                        if (isFirstGetById) {
                            isFirstGetById = false
                            iView!!.initHeadData(browseComment!!)
                            getCommentRequest()
                        } else {
                            iView!!.setData(browseComment!!)
                        }
                    } else {
                        iView!!.toast("该评论已经被删除...")
                        AppManager.getAppManager().finishActivity()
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

        })
    }

    override fun getCommentRequest() {
        iView!!.showLoading()
        addSubscription(apiStores!!.getBrowseReply(id!!), object : ApiCallback<CommentModel>(){
            override fun onSuccess(model: CommentModel) {
                if (model.state == 1) {
                    // An empty result keeps the previous replies instead of clearing them, but
                    // refreshComment still runs.
                    if (model.data!!.list!!.isNotEmpty()) {
                        commentList.clear()
                        commentList.addAll(model.data!!.list!!)
                    }
                    iView!!.refreshComment()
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
        })
    }

    override fun addCommentRequest() {
        val content = iView!!.getComment()
        // Null or empty input shows a toast and returns before showLoading, so no request is sent.
        if (TextUtils.isEmpty(content)) {
            iView!!.toast("内容不能为空...")
            return
        }

        iView!!.showLoading()
        addSubscription(apiStores!!.addBrowseReply((id)!!, content), object : ApiCallback<Base>(){
            override fun onSuccess(model: Base) {
                if (model.state == 1) {
                    iView!!.toast("发布回复成功!")
                    iView!!.resetComment()
                    // Reloads the replies so the new one appears, then posts an "update"
                    // ModuleDetailsEvent for subscribers.
                    getCommentRequest()

                    val event = ModuleDetailsEvent()
                    event.type = "update"
                    EventBus.getDefault().post(event)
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
        })
    }

    override fun deleteRequest() {
        iView!!.showLoading()
        addSubscription(apiStores!!.deleteBrowseComment(id!!), object : ApiCallback<Base>(){
            override fun onSuccess(model: Base) {
                if (model.state == 1) {
                    iView!!.toast("删除成功!")
                    // Posts a "delete" ModuleListEvent before the current activity is finished.
                    val event = ModuleListEvent()
                    event.type = "delete"
                    EventBus.getDefault().post(event)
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
        })

    }

    override fun initAuthority() {

    }
}
