/*
 * Loads a condition and its status set from the Intent and submits a processing record for that
 * condition. The view supplies the content, and the position field holds the status index chosen
 * in the view's dialog. When the server returns state 1, the presenter posts a ModuleDetailsEvent
 * of type "process" and finishes the current activity.
 */
package com.fenritra.scenemanage.module.homepage.condition

import android.content.Intent

import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.base.presenter.ApiPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.Base
import com.fenritra.scenemanage.model.Condition
import com.fenritra.scenemanage.model.StatusModel
import com.fenritra.scenemanage.utils.constants.UserConstants
import com.fenritra.scenemanage.utils.event.ModuleDetailsEvent

import org.greenrobot.eventbus.EventBus

class AddConditionProcessPresenter : ApiPresenter<AddConditionProcessContract.IAddConditionProcessView>(),
    AddConditionProcessContract.IAddConditionProcessPresenter {
    var condition: Condition? = null
    private var actId: String? = null
    var statuses: StatusModel.Statuses? = null
    /**
     * Index into statuses.mapList. It starts at 0, matching the status shown by initData, and the
     * view's dialog changes it.
     */
    var position = 0
    override fun initData(intent: Intent) {
        // The condition and statuses extras are cast without null handling, so the starting Intent
        // must carry both of them.
        condition = intent.getSerializableExtra("condition") as Condition
        actId = intent.getStringExtra("actId")
        statuses = intent.getSerializableExtra("statuses") as StatusModel.Statuses
        // Shows the first status as the default, so mapList must hold at least one entry.
        getIView()!!.setState((statuses!!.mapList!![0].value))
    }

    override fun addConditionProcess(appendix: String, userIdList: String) {
        val content =
            getIView()!!.getContent()
        getIView()!!.showLoading()
        val isAssist = if (UserConstants.userId == condition!!.userId)
            "0"
        else
            "1"//判断是否是提交者//0是 1不是
        // For example, with position 2 the request sends the key of the third mapList entry, along
        // with the processName from the same Statuses object.
        addSubscription(getApiStores()!!.addConditionProcess(
            condition!!.id,//事件Id
            "CL",//处理处置
            "",
            content,//描述
            appendix,//图片
            condition!!.actId,
            isAssist,//是否是提交者//0是 1不是
            userIdList,//提醒人
            statuses!!.processName,//事件类型对象
            statuses!!.mapList!![position].key,//状态
            "com.fenritra.scenemanage.module.message.notice.DynamicActivity"
        ), object : ApiCallback<Base>() {
            override fun onSuccess(model: Base) {
                if (model.state == 1) {
                    getIView()!!.toast("处理成功!")

                    val event = ModuleDetailsEvent()
                    event.type = "process"
                    // 发送动态修改事件
                    EventBus.getDefault().post(event)

                    AppManager.getAppManager().finishActivity()
                }
                else {
                    getIView()!!.toast(model.message)
                }

            }

            // Hides the loading shown before the request, whatever the result.
            override fun onFinish() {
                getIView()!!.hideLoading()
            }

            // A failure here only toasts and leaves the screen open, so the user can send again.
            override fun onFailure(msg: String) {
                getIView()!!.toast(msg)
            }
        }
        )

    }

}
