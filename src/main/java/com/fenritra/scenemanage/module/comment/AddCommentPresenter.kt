/*
 * Sends a new comment on a condition or a topic, chosen by the type extra. initData must run
 * before addComment. Both request methods read the view's text, show loading and work out a status
 * flag. On state 1 they post a comment event and close the current activity. Any other state, or a
 * failure, only shows a toast.
 */
package com.fenritra.scenemanage.module.comment

import android.content.Intent
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.base.presenter.ApiPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.Base
import com.fenritra.scenemanage.utils.constants.UserConstants
import com.fenritra.scenemanage.utils.event.ModuleDetailsEvent
import org.greenrobot.eventbus.EventBus

/**
 * desc   : 添加评论
 */
class AddCommentPresenter : ApiPresenter<AddCommentContract.IAddCommentView>(), AddCommentContract.IAddCommentPresenter {

    /**
     * These fields stay null until initData copies them from the intent extras.
     */
    private var commentType: String? = null
    private var id: String? = null
    private var userId: String? = null

    override fun initData(intent: Intent) {
        commentType = intent.getStringExtra("type")
        id = intent.getStringExtra("id")
        userId = intent.getStringExtra("userId")
    }

    /**
     * Any type other than "condition" or "topic", including null, sends nothing.
     */
    override fun addComment(appendix: String, userIdList: String) {
        if (commentType == "condition") {
            addConditionCommentRequest(appendix, userIdList)
        } else if (commentType == "topic") {
            addTopicCommentRequest(appendix, userIdList)
        }
    }

    override fun addConditionCommentRequest(appendix: String, userIdList: String) {
        val content = iView!!.content
        iView!!.showLoading()

        // For example, if the current user id is "u1" and the intent's userId is "u1", status is
        // "0"; any other userId gives "1".
        val status = if (UserConstants.userId == userId) "0" else "1"

        // id!! throws if the intent had no id extra.
        addSubscription(apiStores!!.addConditionComment(id!!, "PL", "评论",
                content, appendix, status, userIdList, "com.fenritra.scenemanage.module.message.notice.DynamicActivity"), object : ApiCallback<Base>() {

            override fun onSuccess(model: Base) {
                // The event is posted before the activity finishes, so subscribers see the new
                // comment as this screen closes.
                if (model.state == 1) {
                    iView!!.toast("添加评论成功!")
                    val moduleDetailsEvent = ModuleDetailsEvent()
                    moduleDetailsEvent.type = "comment"
                    EventBus.getDefault().post(moduleDetailsEvent)
                    AppManager.getAppManager().finishActivity()
                } else {
                    iView!!.toast(model.message)
                }
            }

            override fun onFailure(msg: String) {
                iView!!.toast(msg)
            }

            // Hides the loading indicator shown before the request.
            override fun onFinish() {
                iView!!.hideLoading()
            }
        })
    }

    /**
     * Follows the same flow as the condition request, but it calls addTopicComment without the two
     * fixed code arguments.
     */
    override fun addTopicCommentRequest(appendix: String, userIdList: String) {
        val content = iView!!.content
        iView!!.showLoading()

        val status = if (UserConstants.userId == userId) "0" else "1"

        addSubscription(apiStores!!.addTopicComment(id!!, content, appendix, status, userIdList,
                "com.fenritra.scenemanage.module.message.notice.DynamicActivity"), object : ApiCallback<Base>() {

            override fun onSuccess(model: Base) {
                if (model.state == 1) {
                    iView!!.toast("添加评论成功!")
                    val moduleDetailsEvent = ModuleDetailsEvent()
                    moduleDetailsEvent.type = "comment"
                    EventBus.getDefault().post(moduleDetailsEvent)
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


}
