/*
 * Backs the detail screen for one Condition record and keeps the loaded record, its id, its
 * process and comment lists, and the permission flags as shared state. initData gets the record
 * either straight from the intent or by fetching it by id. It then starts the process, next-task
 * and comment requests. The next-task reply sets authority.process and then calls initAuthority,
 * which may override the flags before asking the view to rebuild its operations. Deleting posts a
 * list event and closes the screen.
 */
package com.fenritra.scenemanage.module.homepage.condition

import android.content.Intent

import com.google.gson.Gson
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.base.presenter.BaseDetailsPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.Base
import com.fenritra.scenemanage.model.Comment
import com.fenritra.scenemanage.model.Condition
import com.fenritra.scenemanage.model.ConditionModel
import com.fenritra.scenemanage.model.Menu
import com.fenritra.scenemanage.model.ModuleQuery
import com.fenritra.scenemanage.model.Process
import com.fenritra.scenemanage.model.ProcessModel
import com.fenritra.scenemanage.model.StatusModel
import com.fenritra.scenemanage.utils.constants.UserConstants
import com.fenritra.scenemanage.utils.event.ModuleListEvent

import org.greenrobot.eventbus.EventBus

class ConditionDetailsPresenter :
        BaseDetailsPresenter<ConditionDetailsContract.IConditionDetailsView>(),
        ConditionDetailsContract.IConditionDetailsPresenter {

    var condition: Condition? = null
    /**
     * Key for every request made here. It is set in initData, from condition.id or from the "id"
     * extra, and is empty until then.
     */
    private var id: String = ""
    val processList: ArrayList<Process> = arrayListOf()
    val commentList: ArrayList<Comment> = arrayListOf()
    val operateMenuList: MutableList<Menu> = arrayListOf()

    /**
     * "dataType" carries a full serialized Condition, so the related loads start at once.
     * "getByIdType" carries only projectId and id, so the related loads wait for the first
     * successful fetch, because isNextTaskRequest reads condition.actId. Any other type leaves
     * condition null and loads nothing.
     */
    override fun initData(intent: Intent) {
        val type = intent.getStringExtra("type")
        if (type == "dataType") {
            condition = intent.getSerializableExtra("condition") as Condition
            id = condition!!.id
            iView!!.setData(condition!!)
            getProcessRequest()
            isNextTaskRequest()
            getCommentRequest()
        } else if (type == "getByIdType") {
            projectId = intent.getStringExtra("projectId") as String
            id = intent.getStringExtra("id") as String
            isFirstGetById = true
            getConditionByIdRequest()
        }
    }

    /**
     * Needs condition and authority to be non-null. It runs after isNextTaskRequest has set
     * authority.process, so here process can only be switched off, never on.
     */
    override fun initAuthority() {
        // 本人的记录有删除功能
        if (condition!!.userId == UserConstants.userId){
            // The owner may delete unless isRectify is "Y" and actStep is "已关闭". For example,
            // isRectify "N" with any step still allows deletion.
            authority!!.delete =  !(condition!!.isRectify == "Y" && condition!!.actStep == "已关闭")
        } else authority!!.delete = false

        // State "0" turns off process and comment only when actStep is "已关闭". State "1" turns them
        // off for any step. Any other state leaves both untouched.
        if (condition!!.state == "0") {
            if (condition!!.actStep == "已关闭") {
                authority!!.process = false
                authority!!.comment = false
            }
        } else {
            if (condition!!.state == "1") {
                authority!!.process = false
                authority!!.comment = false
            }
        }
        authority!!.update = false
        iView!!.initOperate()
    }

    override fun getConditionByIdRequest() {
        // The intent's projectId is used if present. If it is null or empty, the user's current
        // project is used instead.
        if (projectId.isNullOrEmpty()) {
            projectId = UserConstants.projectId
        }
        val paramsMap = ModuleQuery()
        paramsMap.type = "getByIdType"
        paramsMap.id = id
        // Only the first page is requested, and only list[0] is used. The query is by id, so one
        // match is expected.
        paramsMap.pageNum = "1"
        iView!!.showLoading()
        addSubscription(
                apiStores!!.getCondition(
                        Gson().toJson(paramsMap), projectId!!),
                object : ApiCallback<ConditionModel>() {
                    override fun onSuccess(model: ConditionModel) {
                        if (model.state == 1) {
                            if (model.data!!.list!!.isNotEmpty()) {
                                condition = model.data!!.list!![0]
                                // The flag tells the first load from later refreshes. A refresh
                                // re-sets the view and re-checks the next task, but does not
                                // reload the process or comment lists.
                                if (isFirstGetById) {
                                    isFirstGetById = false
                                    iView!!.setData(condition!!)
                                    getProcessRequest()
                                    isNextTaskRequest()
                                    getCommentRequest()
                                } else {
                                    // 刷新数据
                                    iView!!.setData(condition!!)
                                    isNextTaskRequest()
                                }
                            } else {
                                // An empty result means the record no longer exists, so the user
                                // is told and the screen closes.
                                iView!!.toast("该数据已被删除...")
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

    override fun setConditionSeeRequest() {
        addSubscription(
                apiStores!!.setStateSee(id, "XCGK"),
                object : ApiCallback<Base>() {
                    override fun onSuccess(model: Base) {
                        if (model.state == 1) {
                            // The local copy's see is updated to match the server, so no re-fetch
                            // is needed.
                            isChange = true
                            condition!!.see = "1"
                        } else {
                            iView!!.toast(model.message)
                        }
                    }

                    override fun onFailure(msg: String) {
                        iView!!.toast(msg)
                    }

                    override fun onFinish() {
                    }
                })
    }

    /**
     * Uses the "CL" kind. Only a successful, non-empty reply replaces processList and refreshes
     * the view. An empty list keeps the previous entries and skips the refresh.
     */
    override fun getProcessRequest() {
        iView!!.showLoading()
        addSubscription(
                apiStores!!.getConditionProcess(id, "CL", "pm_xianchang"),
                object : ApiCallback<ProcessModel>() {
                    override fun onSuccess(model: ProcessModel) {
                        if (model.state == 1){
                            if (model.data!!.list!!.isNotEmpty()){
                                // The list is cleared before adding, so repeated calls do not pile
                                // up duplicate entries.
                                processList.clear()
                                processList.addAll(model.data!!.list!!)
                                iView!!.refreshProcess()
                            }
                        }else{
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

    /**
     * Same flow as getProcessRequest, but with the "PL" kind. It fills commentList and calls
     * commentShow instead.
     */
    override fun getCommentRequest() {
        iView!!.showLoading()
        addSubscription(
                apiStores!!.getConditionProcess(id, "PL", "pm_xianchang"),
                object : ApiCallback<ProcessModel>() {
                    override fun onSuccess(model: ProcessModel) {
                        if (model.state == 1){
                            if (model.data!!.list!!.isNotEmpty()){
                                commentList.clear()
                                commentList.addAll(model.data!!.list!!)
                                iView!!.commentShow()
                            }
                        }else{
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

    /**
     * Holds the data from the last next-task reply. It is assigned before the state check, so it
     * is updated even when state is not 1.
     */
    var statuses: StatusModel.Statuses? = null
    /**
     * Needs condition to be set, because actId comes from it.
     */
    override fun isNextTaskRequest() {
        iView!!.showLoading()
        addSubscription(
                apiStores!!.getNextTask(condition!!.actId),
                object : ApiCallback<StatusModel>() {
                    override fun onSuccess(model: StatusModel) {
                        statuses = model.data
                        if (model.state == 1) {
                            // 是否还有下一步任务
                            authority!!.process = statuses!!.mapList!!.isNotEmpty()
                            initAuthority()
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

    var isFirst: Boolean = true
    override fun deleteRequest() {
        iView!!.showLoading()
        addSubscription(
                apiStores!!.deleteCondition(id, condition!!.type),
                object : ApiCallback<Base>() {
                    override fun onSuccess(model: Base) {
                        if (model.state == 1) {
                            iView!!.toast("删除成功!")
                            // The event tells list screens that a record was deleted. It is posted
                            // before the activity is finished.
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
}
