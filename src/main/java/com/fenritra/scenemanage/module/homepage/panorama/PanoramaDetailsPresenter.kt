/*
 * Presenter for the detail screen of one panorama comment and its replies. initData picks a start
 * mode from the intent's "type" extra. "dataType" receives the comment itself, shows its header
 * and loads replies at once. "getByIdType" only stores the ids and raises isFirstGetById, so the
 * view must then call getPanoramaCommentById, whose first success shows the header and loads
 * replies. Replies live in commentList for the view to read after refreshComment. Every request
 * shows loading first and hides it in onFinish, whatever the outcome.
 */
package com.fenritra.scenemanage.module.homepage.panorama

import android.content.Intent
import android.text.TextUtils
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.base.presenter.BaseDetailsPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.Base
import com.fenritra.scenemanage.model.Comment
import com.fenritra.scenemanage.model.CommentModel
import com.fenritra.scenemanage.model.PanoramaComment
import com.fenritra.scenemanage.model.PanoramaCommentModel
import com.fenritra.scenemanage.utils.event.ModuleDetailsEvent
import com.fenritra.scenemanage.utils.event.ModuleListEvent
import com.garlerix.libutils.common.SPUtils
import org.greenrobot.eventbus.EventBus

class PanoramaDetailsPresenter : BaseDetailsPresenter<PanoramaDetailsContract.IPanoramaDetailsView>(),
    PanoramaDetailsContract.IPanoramaDetailsPresenter {
    /**
     * Comment id used by every request; only initData sets it, so each request needs initData to
     * have run first or id!! throws.
     */
    private var id: String? = null

    /**
     * Current comment; replaced on each successful getPanoramaCommentById that returns a non-empty
     * list.
     */
    var panoramaComment: PanoramaComment? = null
    /**
     * Declared val, so replies are cleared and refilled in place rather than reassigned, keeping
     * the same list object for the view.
     */
    val commentList = ArrayList<Comment>()

    override fun initData(intent: Intent) {
        // A type other than the two below leaves id null.
        val type = intent.getStringExtra("type")
        if (type == "dataType") {
            // The cast throws if the "comment" extra is missing or of another type.
            panoramaComment = intent.getSerializableExtra("comment") as PanoramaComment
            id = panoramaComment!!.id
            iView!!.initHeadData(panoramaComment!!)
            getCommentRequest()
        } else if (type == "getByIdType") {
            // Both extras must be present; !! throws otherwise.
            projectId = intent.getStringExtra("projectId")!!
            id = intent.getStringExtra("id")!!
            isFirstGetById = true

        }
    }

    /**
     * No authority checks on this screen.
     */
    override fun initAuthority() {

    }

    override fun getPanoramaCommentById() {
        if (TextUtils.isEmpty(projectId)) {
            // Falls back to the "projectId" value kept in SPUtils, or "" if none is stored.
            projectId = SPUtils.get(MyApplication.context, "projectId", "") as String
        }
        iView!!.showLoading()
        addSubscription(apiStores!!.getPanoramaComment(id!!, ""), object : ApiCallback<PanoramaCommentModel>() {
            override fun onSuccess(model: PanoramaCommentModel) {
                if (model.state == 1) {
                    // Only the first list item is used; an empty list is treated as a deleted
                    // comment, so a toast is shown and the activity is closed.
                    if (model.data!!.list!!.isNotEmpty()) {
                        panoramaComment = model.data!!.list!![0]
                        // The first by-id result does the full setup once; later calls only
                        // refresh the header through setData.
                        if (isFirstGetById) {
                            isFirstGetById = false
                            iView!!.initHeadData(panoramaComment!!)
                            getCommentRequest()
                        } else {
                            iView!!.setData(panoramaComment!!)
                        }
                    } else {
                        iView!!.toast("该评论已经被删除...")
                        AppManager.getAppManager().finishActivity();
                    }
                } else {
                    // Any state other than 1 shows the server's message.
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
        addSubscription(apiStores!!.getPanoramaReply(id!!), object : ApiCallback<CommentModel>() {
            override fun onSuccess(model: CommentModel) {
                if (model.state == 1) {
                    // An empty reply list leaves commentList unchanged, but refreshComment is
                    // still called.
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
        val replay = iView!!.getComment()
        // Empty or null input stops before any request is sent.
        if (TextUtils.isEmpty(replay)) {
            iView!!.toast("内容不能为空...")
            return
        }
        iView!!.showLoading()
        addSubscription(apiStores!!.addPanoramaReply(id!!, replay, ""), object : ApiCallback<Base>() {
            override fun onSuccess(model: Base) {
                if (model.state == 1) {
                    iView!!.toast("发布回复成功!")
                    // On success the input is cleared and replies are reloaded so the new one
                    // appears, then a ModuleDetailsEvent of type "update" is posted for its
                    // subscribers.
                    iView!!.resetComment()
                    getCommentRequest()
                    val detailsEvent = ModuleDetailsEvent();
                    detailsEvent.type = "update";
                    EventBus.getDefault().post(detailsEvent)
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
        addSubscription(apiStores!!.deletePanoramaComment(id!!), object : ApiCallback<Base>() {
            override fun onSuccess(model: Base) {
                if (model.state == 1) {
                    iView!!.toast("删除成功!");
                    // The "delete" ModuleListEvent is posted before the activity is closed.
                    val listEvent = ModuleListEvent();
                    listEvent.type = "delete"
                    EventBus.getDefault().post(listEvent)
                    AppManager.getAppManager().finishActivity();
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

}
