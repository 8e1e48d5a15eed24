/*
 * Drives a screen that either creates or edits a Change record, chosen by the "type" string extra
 * read in initData. initData must run first, because it fills the lateinit change field and the
 * view's form and toolbar. getStartUnitRequest fetches organisations for a picker dialog.
 * updateRequest stamps the current user and project onto change and posts it as JSON to the add or
 * update endpoint. Each request shows loading first and hides it in onFinish, and on success posts
 * an EventBus event and closes the current activity.
 */
package com.fenritra.scenemanage.module.homepage.change

import android.content.Intent
import com.google.gson.Gson
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.base.presenter.ApiPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.Base
import com.fenritra.scenemanage.model.Change
import com.fenritra.scenemanage.model.OrgModel
import com.fenritra.scenemanage.utils.constants.UserConstants
import com.fenritra.scenemanage.utils.event.ModuleDetailsEvent
import com.fenritra.scenemanage.utils.event.ModuleListEvent
import org.greenrobot.eventbus.EventBus

class AddChangePresenter : ApiPresenter<AddChangeContract.IAddChangeView>(),
    AddChangeContract.IAddChangePresenter {

    var type: String? = null // 类型：updateType修改类型   addType添加类型
    /**
     * Set only by initData, so reading it earlier, or when type matches neither mode, throws
     * UninitializedPropertyAccessException.
     */
    lateinit var change: Change

    override fun initData(intent: Intent) {
        var title = ""
        type = intent.getStringExtra("type")
        if (type == "addType") {
            // Add mode requires a moduleType extra, and a missing one throws here. "BG" picks the
            // change-management title and any other value picks the visa title.
            val moduleType: String = intent.getStringExtra("moduleType")!!
            change = Change()
            change.type = moduleType
            title =
                if (change.type == "BG") {
                    "添加变更管理"
                } else {
                    "添加签证管理"
                }
            iView!!.setData(change, true)
        } else if (type == "updateType") {
            // Update mode expects the existing record as a Serializable extra named "change".
            change = intent.getSerializableExtra("change")!! as Change
            title =
                if (change.type == "BG") {
                    "修改变更管理"
                } else {
                    "修改签证管理"
                }
            iView!!.setData(change, false)
        }
        // If type matches neither mode, title stays empty and change is never assigned.
        iView!!.initToolBar(title, true)
    }

    override fun getStartUnitRequest() {
        iView!!.showLoading()
        addSubscription(apiStores!!.getProjectOrg("allGroup"),
            object : ApiCallback<OrgModel>() {
                override fun onSuccess(model: OrgModel) {
                    if (model.state == 1) {
                        // The dialog opens only when state is 1 and userList has entries; an empty
                        // list gives a toast instead.
                        if (model.data!!.userList!!.isNotEmpty()) {
                            iView!!.startUnitDialog(model.data!!)
                        } else {
                            iView!!.toast("没有查询到可选择的单位...")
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

    override fun updateRequest(appendix: String, deleteImage: String) {
        iView!!.showLoading()
        // Written before branching, so both add and update payloads carry the current user and
        // project ids.
        change.userId = UserConstants.userId
        change.projectId = UserConstants.projectId
        if (type == "addType") {
            addChange(appendix)
        } else if (type == "updateType") {
            updateChange(appendix, deleteImage)
        }
    }

    /**
     *  添加
     */
    private fun addChange(loadList: String) {
        // change is serialised as JSON, and the appendix string from updateRequest travels as a
        // separate argument.
        addSubscription(apiStores!!.publishChange(Gson().toJson(change), loadList),
            object : ApiCallback<Base>() {
                override fun onSuccess(model: Base) {
                    if (model.state == 1) {
                        iView!!.toast("发布成功!")
                        // The ModuleListEvent of type "add" is posted before the activity
                        // finishes, so subscribers hear of the new record.
                        val event = ModuleListEvent()
                        event.type = "add"
                        EventBus.getDefault().post(event)
                        AppManager.appManager.finishActivity()
                    } else {
                        iView!!.toast(model.message)
                    }
                }

                override fun onFailure(msg: String) {
                    iView!!.toast(msg)
                    // A network failure also opens the view's selectStateDialog, while a non-1
                    // state only shows a toast.
                    iView!!.selectStateDialog()
                }

                override fun onFinish() {
                    iView!!.hideLoading()
                }
            })
    }

    /**
     *  修改
     */
    private fun updateChange(loadList: String, deleteList: String) {
        // Update also sends the deleteImage string as the third argument.
        addSubscription(apiStores!!.updateChange(Gson().toJson(change), loadList, deleteList),
            object : ApiCallback<Base>() {
                override fun onSuccess(model: Base) {
                    if (model.state == 1) {
                        iView!!.toast("编辑成功!")
                        // Update posts a ModuleDetailsEvent of type "update" instead of the list
                        // event that add uses.
                        val event = ModuleDetailsEvent()
                        event.type = "update"
                        EventBus.getDefault().post(event)
                        AppManager.appManager.finishActivity()
                    } else {
                        iView!!.toast(model.message)
                    }
                }

                override fun onFailure(msg: String) {
                    iView!!.toast(msg)
                    iView!!.selectStateDialog()
                }

                override fun onFinish() {
                    iView!!.hideLoading()
                }
            })
    }
}
