/*
 * Builds and publishes a new topic for the add-topic screen. initData pushes the empty Topic to
 * the view, and updateRequest stamps the current user and project onto it, serializes it with Gson
 * and sends it with the appendix string and user ids. Every callback reaches the view through !!,
 * so the view must still be attached when the request returns.
 */
package com.fenritra.scenemanage.module.homepage.topic

import android.content.Intent
import com.google.gson.Gson
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.base.presenter.ApiPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.Base
import com.fenritra.scenemanage.model.Topic
import com.fenritra.scenemanage.utils.constants.UserConstants
import com.fenritra.scenemanage.utils.event.ModuleListEvent
import java.io.File
import org.greenrobot.eventbus.EventBus

class AddTopicPresenter : ApiPresenter<AddTopicContract.IAddTopicView>(),
    AddTopicContract.IAddTopicPresenter {

    var topic : Topic = Topic()
    val selectFileList: MutableList<File> = ArrayList()

    override fun initData(intent: Intent) {
        getIView()!!.setData(topic, true)
    }

    override fun updateRequest(
        appendix: String,
        deleteImage: String,
        userIdList: String
    ) {
        getIView()!!.showLoading()

        topic.userId = UserConstants.userId
        topic.projectId = UserConstants.projectId
        addSubscription(
            getApiStores()!!.publishTopic(
                Gson().toJson(topic),
                appendix,
                userIdList,
                "com.fenritra.scenemanage.module.message.notice.DynamicActivity"
            ),
            object : ApiCallback<Base>() {
                override fun onSuccess(model: Base) {
                    // A state of 1 counts as success: a ModuleListEvent of type add is posted on
                    // EventBus and the screen is closed; any other state shows the server's
                    // message and keeps the form open.
                    if (model.state == 1) {
                        getIView()!!.toast("发布成功!")
                        val event = ModuleListEvent()
                        event.type = "add"
                        EventBus.getDefault().post(event)

                        AppManager.getAppManager().finishActivity()
                    } else {
                        getIView()!!.toast(model.message)
                    }
                }

                // A failed request shows the message and offers the retry dialog, whose retry
                // uploads and publishes again from the start.
                override fun onFailure(msg: String) {
                    getIView()!!.toast(msg)
                    getIView()!!.selectStateDialog()
                }

                override fun onFinish() {
                    getIView()!!.hideLoading()
                }
            }
        )
    }
}
