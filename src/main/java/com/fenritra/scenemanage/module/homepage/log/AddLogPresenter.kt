/*
 * Drives the screen that creates or edits a log entry. initData reads the mode from the intent's
 * type extra, builds or loads the Log, hands it to the view and wires the toolbar back button.
 * updateRequest must come after it, since it stamps the current user and project onto that same
 * log and sends it through addLog or updateLog depending on the mode. Both requests serialize the
 * log to JSON. On a result state of 1 they post an EventBus event and finish the activity.
 */
package com.fenritra.scenemanage.module.homepage.log

import android.content.Intent
import android.view.View

import com.google.gson.Gson
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.base.presenter.ApiPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.interfaces.IToolBarBack
import com.fenritra.scenemanage.model.Base
import com.fenritra.scenemanage.model.Log
import com.fenritra.scenemanage.utils.constants.UserConstants
import com.fenritra.scenemanage.utils.event.ModuleDetailsEvent
import com.fenritra.scenemanage.utils.event.ModuleListEvent

import org.greenrobot.eventbus.EventBus

class AddLogPresenter : ApiPresenter<AddLogContract.IAddLogView>(), AddLogContract.IAddLogPresenter {
    /**
     * Set only by initData in addType or updateType mode; reading it before then throws.
     */
    lateinit var log: Log
    /**
     * True when an add-mode intent carried an existing log; the back button then closes the screen
     * without an edit check.
     */
    var isDraft = false
    var type:String? = null

    override fun initData(intent: Intent) {
        // The mode, read again by the back button and by updateRequest: addType or updateType.
        type = intent.getStringExtra("type")
        var name = ""
        var typeName = ""
        if (type == "addType") {
            val log = intent.getSerializableExtra("log") as Log?
            if (log != null){
                isDraft = true
                this.log = log
            }else{
                // A brand-new log takes its type from the moduleType extra, which must be present
                // or the !! throws.
                val moduleType = intent.getStringExtra("moduleType")!!
                this.log = Log()
                this.log.type = moduleType
            }
            iView!!.setData(this.log,true)
            name = "添加"
        } else if (type == "updateType") {
            log = intent.getSerializableExtra("log") as Log
            iView!!.setData(log,false)
            name = "修改"
        }

        // Picks the label appended to the toolbar title. An unlisted type leaves the label empty,
        // so the title is only the action word.
        when (log.type) {
            "JL" -> typeName = "监理日志"
            "SG" -> typeName = "施工日志"
            "YZ" -> typeName = "建设方日报"
        }
        iView!!.initToolBar(name+typeName,true)
        iView!!.setToolBarBack(object : IToolBarBack {
            override fun onClick(view: View) {
                // Only a fresh, non-draft add asks the view to check for unsaved edits; drafts and
                // edits close straight away.
                if (type == "addType") {
                    if (isDraft) {
                        AppManager.getAppManager().finishActivity()
                    } else {
                       iView!!.isHaveEdit()
                    }
                } else {
                    AppManager.getAppManager().finishActivity()
                }
            }
        })
    }

    override fun updateRequest(appendix: String,deleteImage: String) {
        iView!!.showLoading()
        // Overwrites any user and project carried in a draft or edited log with the current
        // session's values.
        log.userId = UserConstants.userId
        log.projectId = UserConstants.projectId
        if (type == "addType"){
            addLog(appendix)
        }else if (type == "updateType"){
            updateLog(appendix,deleteImage)
        }
    }

    private fun addLog(appendix: String){
        addSubscription(apiStores!!.publishLog(Gson().toJson(log),appendix),object : ApiCallback<Base>(){
            override fun onSuccess(model: Base) {
                if (model.state == 1) {
                    iView!!.toast("发布成功!")
                    val moduleListEvent = ModuleListEvent()
                    moduleListEvent.type = "add"
                    EventBus.getDefault().post(moduleListEvent)
                    AppManager.getAppManager().finishActivity()
                } else {
                    iView!!.toast(model.message)
                }
            }

            override fun onFailure(msg: String) {
                iView!!.toast(msg)
                // After a failed publish the view is asked to show its draft dialog, with isBack
                // false.
                iView!!.selectDraftDialog(false)
            }

            override fun onFinish() {
                // Hides the loading indicator that updateRequest showed.
                iView!!.hideLoading()
            }

        })
    }

    private fun updateLog(appendix: String,deleteImage: String){
        addSubscription(apiStores!!.updateLog(Gson().toJson(log),appendix,deleteImage),object : ApiCallback<Base>(){
            override fun onSuccess(model: Base) {
                if (model.state == 1) {
                    iView!!.toast("编辑成功!")
                    val moduleDetailsEvent = ModuleDetailsEvent()
                    moduleDetailsEvent.type = "update"
                    // Edits notify detail screens with a ModuleDetailsEvent, whereas adds notify
                    // list screens with a ModuleListEvent.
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
