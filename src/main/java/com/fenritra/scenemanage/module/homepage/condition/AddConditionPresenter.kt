/*
 * Publishes a condition. initData takes a condition passed in the Intent, or keeps a blank one,
 * and shows it. updateRequest fills in any missing ids, serialises the condition with Gson and
 * sends it. When the server returns state 1, it posts a ModuleListEvent of type "add" and finishes
 * the current activity; any other outcome only toasts.
 */
package com.fenritra.scenemanage.module.homepage.condition

import android.content.Intent

import com.google.gson.Gson
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.base.presenter.ApiPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.Base
import com.fenritra.scenemanage.model.Condition
import com.fenritra.scenemanage.model.SceneLocation
import com.fenritra.scenemanage.utils.constants.UserConstants
import com.fenritra.scenemanage.utils.event.ModuleListEvent

import org.greenrobot.eventbus.EventBus

class AddConditionPresenter : ApiPresenter<AddConditionContract.IAddConditionView>(),
    AddConditionContract.IAddConditionPresenter {

    var condition = Condition()

    var sceneLocation = SceneLocation()

    var isDraft = false

    override fun initData(intent: Intent) {
        // A non-null extra replaces the default blank condition and sets isDraft; without the
        // extra, the new Condition() stays in place.
        var c = intent.getSerializableExtra("condition") as Condition?
        if (c != null) {
            isDraft = true
            condition = c
        }
        getIView()!!.setData(condition, true)
    }

    override fun updateRequest(appendix: String, deleteImage: String, userIdList: String) {

        getIView()!!.showLoading()
        // Only blank ids are filled from UserConstants, so ids already on a loaded condition are
        // sent unchanged.
        if (condition.userId.isEmpty()) {
            condition.userId = UserConstants.userId
        }
        if (condition.projectId.isEmpty()) {
            condition.projectId = UserConstants.projectId
        }
        // The location is attached only when it was selected; otherwise the condition keeps
        // whatever sceneLocation it already had.
        if (sceneLocation.isSelect) {
            condition.sceneLocation = sceneLocation
        }
        addSubscription(getApiStores()!!.publishCondition//发布上报
                (
                Gson().toJson(condition),
                appendix,
                userIdList,
                "com.fenritra.scenemanage.module.message.notice.DynamicActivity",
                condition.userId,
                condition.projectId
        ), object : ApiCallback<Base>() {
            // Runs after success or failure, so the loading shown at the start of updateRequest is
            // always hidden.
            override fun onFinish() {
                getIView()!!.hideLoading()
            }

            // After a failed request, the view is also asked to show its draft dialog with isBack
            // set to false.
            override fun onFailure(msg: String) {
                getIView()!!.toast(msg)
                getIView()!!.selectDraftDialog(false)
            }

            override fun onSuccess(model: Base) {
                if (model.state == 1) {
                    getIView()!!.toast("发布成功!")

                    val event = ModuleListEvent()
                    event.type = "add"
                    // 发送动态修改事件
                    EventBus.getDefault().post(event)

                    AppManager.getAppManager().finishActivity()
                }
                else {
                    getIView()!!.toast(model.message)
                }

            }
        }
        )

    }

}
