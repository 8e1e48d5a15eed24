/*
 * Loads, shows and acts on a single log entry. initData either takes the full Log from the intent
 * or, given an id, fetches it with getLogByIdRequest. Either way the log reaches the view through
 * setData, and then initAuthority trims the edit right and asks the view to build its operation
 * menu. The see, viewer and delete requests all use the id captured at setup. A successful delete
 * posts a ModuleListEvent and closes the screen.
 */
package com.fenritra.scenemanage.module.homepage.log

import android.content.Intent

import com.google.gson.Gson
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.base.presenter.BaseDetailsPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.Base
import com.fenritra.scenemanage.model.Log
import com.fenritra.scenemanage.model.LogModel
import com.fenritra.scenemanage.model.Menu
import com.fenritra.scenemanage.model.ModuleQuery
import com.fenritra.scenemanage.model.UserModel
import com.fenritra.scenemanage.utils.constants.UserConstants
import com.fenritra.scenemanage.utils.event.ModuleListEvent
import com.garlerix.libutils.common.DateUtils

import org.greenrobot.eventbus.EventBus

class LogDetailsPresenter : BaseDetailsPresenter<LogDetailsContract.ILogDetailView>(), LogDetailsContract.ILogDetailPresenter {
    val operateMenuList = ArrayList<Menu>()
    var log: Log? = null
    /**
     * Log id used by every request; filled in by either initData path.
     */
    private var id = ""
    /**
     * Set only in getByIdType mode; it stays empty when the log arrives ready-made.
     */
    private var moduleType = ""

    override fun initData(intent: Intent) {
        val type = intent.getStringExtra("type")
        if (type == "dataType") {
            this.log = intent.getSerializableExtra("log") as Log
            // A dataType intent must carry a log, or the cast and !! throw.
            id = log!!.id
            iView!!.setData(log!!)
            initAuthority()
        } else if (type == "getByIdType") {
            projectId = intent.getStringExtra("projectId")!!
            id = intent.getStringExtra("id")!!
            moduleType = intent.getStringExtra("moduleType")!!
            // Marks the next successful fetch as the first load.
            isFirstGetById = true
            getLogByIdRequest()
        }
    }

    /**
     * Requires log to be loaded. Update permission can only be withdrawn here, never granted. It
     * stays true only while the date three days after creation, with dashes removed and read as an
     * integer, is strictly greater than today's integer date, so equal values revoke editing.
     */
    override fun initAuthority() {
        if (authority!!.update) {
            val updateTime = DateUtils.getDateAfterThree(log!!.createTime).replace("-", "").toInt()
            val currentTime = DateUtils.getDate().toInt()
            authority!!.update = updateTime > currentTime
        }
        iView!!.initOperate()
    }

    override fun setLogSeeRequest() {
        // Marks this entry as seen using the fixed code YZRB, whatever the log's own type.
        addSubscription(apiStores!!.setStateSee(id, "YZRB"), object : ApiCallback<Base>() {
            override fun onSuccess(model: Base) {
                if (model.state == 1) {
                    // Sets isChange and updates the local copy's see flag so it matches the server
                    // without a refetch.
                    isChange = true
                    log!!.see = "1"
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

    override fun getLogSeeUserRequest() {
        addSubscription(apiStores!!.getSeeUser(id, "YZRB"), object : ApiCallback<UserModel>() {
            override fun onSuccess(model: UserModel) {
                if (model.state == 1) {
                    // data must be non-null on success or the !! throws.
                    iView!!.setSeePerson(model.data!!)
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

    override fun getLogByIdRequest() {
        // Falls back to the session's project when the intent gave none or an empty one.
        if (projectId == null || projectId == "") {
            projectId = UserConstants.projectId
        }
        val moduleQuery = ModuleQuery()
        moduleQuery.type = "getByIdType"
        moduleQuery.moduleType = moduleType
        moduleQuery.id = id
        // Asks for the first page only; below, just its first element is taken as the requested
        // log.
        moduleQuery.pageNum = "1"
        iView!!.showLoading()
        addSubscription(apiStores!!.getLog(Gson().toJson(moduleQuery), projectId!!), object : ApiCallback<LogModel>() {
            override fun onSuccess(model: LogModel) {
                if (model.state == 1) {
                    if (model.data!!.list!!.isNotEmpty()) {
                        log = model.data!!.list!![0]
                        // Both branches send the loaded log to the view; the first success also
                        // clears isFirstGetById.
                        if (isFirstGetById) {
                            isFirstGetById = false
                            iView!!.setData(this@LogDetailsPresenter.log!!)
                        } else {
                            iView!!.setData(this@LogDetailsPresenter.log!!)
                        }
                        // Re-runs the permission check against this log's creation time.
                        initAuthority()
                    } else {
                        // An empty result leaves log unchanged and only shows a toast.
                        iView!!.toast("该数据已被删除...")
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

    override fun deleteRequest() {
        iView!!.showLoading()
        // Needs log loaded, since the delete call takes its type alongside the id.
        addSubscription(apiStores!!.deleteLog(id, log!!.type), object : ApiCallback<Base>() {
            override fun onSuccess(model: Base) {
                if (model.state == 1) {
                    iView!!.toast("删除成功!")
                    val moduleListEvent = ModuleListEvent()
                    moduleListEvent.type = "delete"
                    // Tells list screens to refresh, then closes this screen.
                    EventBus.getDefault().post(moduleListEvent)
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
