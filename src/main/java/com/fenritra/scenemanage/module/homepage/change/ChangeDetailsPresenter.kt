/*
 * Shows one change record on the details screen and lets the user delete it. The record either
 * comes as a serialized object in the launching intent or is fetched from the server with a
 * "getByIdType" query. Either way the view gets the data and then sets up its operation controls.
 * The id and project id set in initData feed the later delete request. A successful delete posts a
 * ModuleListEvent of type "delete" over EventBus and closes the current activity. Every step calls
 * iView!!, so the view must stay attached until the callbacks have run.
 */
package com.fenritra.scenemanage.module.homepage.change

import android.content.Intent

import com.google.gson.Gson
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.base.presenter.BaseDetailsPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.Base
import com.fenritra.scenemanage.model.Change
import com.fenritra.scenemanage.model.ChangeModel
import com.fenritra.scenemanage.model.Menu
import com.fenritra.scenemanage.model.ModuleQuery
import com.fenritra.scenemanage.utils.constants.UserConstants
import com.fenritra.scenemanage.utils.event.ModuleListEvent

import org.greenrobot.eventbus.EventBus

open class ChangeDetailsPresenter : BaseDetailsPresenter<ChangeDetailsContract.IChangeDetailsView>(), ChangeDetailsContract.IChangeDetailsPresenter {

    /**
     * The record on display. It is null until the "dataType" path or a successful fetch fills it.
     * deleteRequest reads its type, so a record must be loaded before a delete.
     */
    var change: Change? = null
    /**
     * Record id used both in the getById query and in deleteRequest. Either initData path sets it.
     */
    private var id: String = ""
    private var moduleType: String = ""

    val operateMenuList = mutableListOf<Menu>()

    override fun initData(intent: Intent) {
        // If type is neither of these two values, nothing is set, shown or requested.
        val type = intent.getStringExtra("type")
        when (type) {
            "dataType" -> {
                // The launcher must put a Change under "change"; if that extra is missing, this
                // cast throws.
                change = intent.getSerializableExtra("change") as Change
                projectId = change!!.projectId
                id = change!!.id
                iView!!.setData(change!!)
                initAuthority()
            }
            "getByIdType" -> {
                // All three extras are required on this path; the String casts throw if any of
                // them is absent.
                projectId = intent.getStringExtra("projectId") as String
                id = intent.getStringExtra("id") as String
                moduleType = intent.getStringExtra("moduleType") as String
                isFirstGetById = true
                getChangeByIdRequest()
            }
        }
    }

    override fun initAuthority() {
        iView!!.initOperate()
    }

    override fun getChangeByIdRequest() {
        // Falls back to the globally selected project when the intent gave no project id or an
        // empty one.
        if (projectId == null || projectId == "") {
            projectId = UserConstants.projectId
        }
        // pageNum is "1" so the server returns the first page, and its first element is taken as
        // the record.
        val moduleQuery = ModuleQuery()
        moduleQuery.type = "getByIdType"
        moduleQuery.moduleType = moduleType
        moduleQuery.id = id
        moduleQuery.pageNum = "1"
        iView!!.showLoading()
        // The loading indicator opened above is closed in onFinish.
        addSubscription(apiStores!!.getChange(Gson().toJson(moduleQuery), projectId!!), object : ApiCallback<ChangeModel>() {
            override fun onSuccess(model: ChangeModel) {
                // State 1 means success; any other state shows the server's message. A successful
                // response with an empty list means the id no longer exists, so the user gets a
                // toast and the view keeps what it already shows.
                if (model.state == 1) {
                    if (model.data!!.list!!.isNotEmpty()) {
                        change = model.data!!.list!![0]
                        if (isFirstGetById) {
                            isFirstGetById = false
                            iView!!.setData(change!!)
                        } else {
                            iView!!.setData(change!!)
                        }
                        // The controls are initialised only after the record is in place.
                        initAuthority()
                    } else {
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
        // Needs change!!.type, so a record must already be loaded here.
        addSubscription(apiStores!!.deleteChange(id, change!!.type), object : ApiCallback<Base>() {
            override fun onSuccess(model: Base) {
                if (model.state == 1) {
                    iView!!.toast("删除成功!")
                    // The "delete" event makes the list fragment remove the row at the position it
                    // stored when it opened this screen.
                    val moduleListEvent = ModuleListEvent()
                    moduleListEvent.type = "delete"
                    EventBus.getDefault().post(moduleListEvent)
                    // The screen closes only after a successful delete; on any other outcome it
                    // stays open and shows the message.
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
