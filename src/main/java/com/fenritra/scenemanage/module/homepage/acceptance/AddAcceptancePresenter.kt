/*
 * Sets up and submits an acceptance record for an add or edit screen. initData reads the "type"
 * extra, then either creates an empty Acceptance or takes one from the intent, and passes it to
 * the view. updateRequest depends on that: it stamps the user and project ids and sends the record
 * as JSON, with the appendix, to the publish or update call. When state is 1 it posts an EventBus
 * event and closes the current activity. Any other state shows the server message, and every
 * request hides the loading indicator when it finishes.
 */
package com.fenritra.scenemanage.module.homepage.acceptance

import android.content.Intent

import com.google.gson.Gson
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.base.presenter.ApiPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.Acceptance
import com.fenritra.scenemanage.model.Base
import com.fenritra.scenemanage.utils.constants.UserConstants
import com.fenritra.scenemanage.utils.event.ModuleDetailsEvent
import com.fenritra.scenemanage.utils.event.ModuleListEvent

import org.greenrobot.eventbus.EventBus

class AddAcceptancePresenter : ApiPresenter<AddAcceptanceContract.IAddAcceptanceView>(), AddAcceptanceContract.IAddAcceptancePresenter {

    /**
     * Set in initData and read again in updateRequest to choose between the add call and the
     * update call.
     */
    var type: String? = null
    /**
     * Assigned only in initData, so initData must run before updateRequest.
     */
    lateinit var acceptance: Acceptance

    override fun initData(intent: Intent) {
        this.type = intent.getStringExtra("type")
        when (this.type) {
            "addType" -> {
                getIView()!!.initToolBar("添加工程验收", true)
                this.acceptance = Acceptance()
                getIView()!!.setData(this.acceptance, true)
            }
            "updateType" -> {
                getIView()!!.initToolBar("修改工程验收", true)

                // The edit screen passes the existing record as a Serializable extra named
                // "acceptance", and the cast requires that extra to be an Acceptance.
                this.acceptance = intent.getSerializableExtra("acceptance") as Acceptance
                // The second setData argument is true only for a new record and false for an
                // edited one.
                getIView()!!.setData(this.acceptance, false)
            }
        }
    }

    override fun updateRequest(appendix: String, deleteImage: String) {
        getIView()!!.showLoading()

        // Adds the current session's user and project just before serializing, so both the add and
        // the update requests carry them.
        this.acceptance.userId = UserConstants.userId
        this.acceptance.projectId = UserConstants.projectId
        if (type == "addType") {
            addAcceptance(appendix)
        } else if (type == "updateType") {
            updateAcceptance(appendix, deleteImage)
        }
    }

    private fun addAcceptance(appendix: String) {
        // The whole record is sent as one JSON string, and the appendix goes as a separate
        // argument.
        addSubscription(getApiStores()!!.publishAcceptance(Gson().toJson(acceptance), appendix), object : ApiCallback<Base>() {
            override fun onSuccess(model: Base) {
                // State 1 means success. Any other value shows the server's message and leaves the
                // screen open for another try.
                if (model.state == 1) {
                    getIView()!!.toast("发布成功!")
                    // A ModuleListEvent with type "add" is posted before this screen closes, so
                    // list screens that listen for it can react.
                    val event = ModuleListEvent()
                    event.type = "add"
                    EventBus.getDefault().post(event)
                    AppManager.getAppManager().finishActivity()
                } else {
                    getIView()!!.toast(model.message)
                }
            }

            // After a failure the screen stays open, and the view shows its selectStateDialog
            // after the toast.
            override fun onFailure(msg: String) {
                getIView()!!.toast(msg)
                getIView()!!.selectStateDialog()
            }

            // Hides the loading indicator that updateRequest showed, whatever the outcome.
            override fun onFinish() {
                getIView()!!.hideLoading()
            }
        })
    }

    private fun updateAcceptance(appendix: String, deleteImage: String) {
        addSubscription(getApiStores()!!.updateAcceptance(Gson().toJson(acceptance), appendix, deleteImage), object : ApiCallback<Base>() {
            override fun onSuccess(model: Base) {
                if (model.state == 1) {
                    getIView()!!.toast("编辑成功!")
                    // An update posts a ModuleDetailsEvent with type "update" instead of a list
                    // event.
                    val event = ModuleDetailsEvent()
                    event.type = "update"
                    EventBus.getDefault().post(event)
                    AppManager.getAppManager().finishActivity()
                } else {
                    getIView()!!.toast(model.message)
                }
            }

            override fun onFailure(msg: String) {
                getIView()!!.toast(msg)
                getIView()!!.selectStateDialog()
            }

            override fun onFinish() {
                getIView()!!.hideLoading()
            }
        })
    }
}
