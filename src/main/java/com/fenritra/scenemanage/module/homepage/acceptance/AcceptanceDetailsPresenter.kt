/*
 * Loads one acceptance record for a detail screen, either from a serialized object passed in the
 * launching intent or by querying the server by id, then gives it to the view and asks the view to
 * build its operation controls. The record is kept in acceptance and its key in id. deleteRequest
 * reads both, so it depends on one of the two load paths having finished. A successful delete
 * posts a ModuleListEvent of type "delete", which the list fragment uses to drop its tapped row,
 * then calls AppManager's finishActivity.
 */
package com.fenritra.scenemanage.module.homepage.acceptance

import android.content.Intent
import com.google.gson.Gson
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.base.presenter.BaseDetailsPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.Acceptance
import com.fenritra.scenemanage.model.AcceptanceModel
import com.fenritra.scenemanage.model.Base
import com.fenritra.scenemanage.model.Menu
import com.fenritra.scenemanage.model.ModuleQuery
import com.fenritra.scenemanage.utils.constants.UserConstants
import com.fenritra.scenemanage.utils.event.ModuleListEvent
import org.greenrobot.eventbus.EventBus

class AcceptanceDetailsPresenter : BaseDetailsPresenter<AcceptanceDetailsContract.IAcceptanceDetailsView>(), AcceptanceDetailsContract.IAcceptanceDetailsPresenter {

    /**
     * Key of the record shown. initData fills it from either the passed object or the "id" extra,
     * and deleteRequest sends it.
     */
    private var id:String = ""
    var acceptance:Acceptance? = null

    override fun initData(intent: Intent) {
        when {
            // The whole record comes from the list, so no request is made. An intent with any
            // other "type", or none, leaves every field unset.
            intent.getStringExtra("type") == "dataType" -> {
                // The non-null cast throws if the "acceptance" extra is missing.
                acceptance = intent.getSerializableExtra("acceptance") as Acceptance
                projectId = acceptance!!.projectId
                id = acceptance!!.id
                iView!!.setData(acceptance!!)
                initAuthority()
            }

            // Only the project id and record id are passed, so the record has to be fetched.
            // isFirstGetById marks this first load.
            intent.getStringExtra("type") == "getByIdType" -> {
                projectId = intent.getStringExtra("projectId") as String
                id = intent.getStringExtra("id") as String
                isFirstGetById = true
                getAcceptanceByIdRequest()
            }
        }
    }

    /**
     * 获取权限
     */
    override fun initAuthority() {
        iView!!.initOperate()
    }

    val operateMenuList: MutableList<Menu> = ArrayList()
    /**
     * 通过id查询
     */
    override fun getAcceptanceByIdRequest() {
        // Falls back to the user's project when none came with the intent. For example, an empty
        // "projectId" extra is replaced by UserConstants.projectId.
        if (projectId == null || projectId == ""){
            projectId = UserConstants.projectId
        }
        // The query goes out as JSON with type "getByIdType" and page "1", and the first item of
        // the returned list is taken as the record.
        val moduleQuery = ModuleQuery()
        moduleQuery.type = "getByIdType"
        moduleQuery.id = id
        moduleQuery.pageNum = "1"
        iView!!.showLoading()
        addSubscription(apiStores!!.getAcceptance(Gson().toJson(moduleQuery),projectId!!), object : ApiCallback<AcceptanceModel>() {
            override fun onSuccess(model: AcceptanceModel) {
                if (model.state == 1){
                    // State 1 with an empty list is reported to the user as data that has been
                    // deleted.
                    if (model.data!!.list!!.isNotEmpty()){
                        acceptance = model.data!!.list!![0]
                        // isFirstGetById is cleared on the first successful load. Both branches
                        // then pass the record to the view.
                        if (isFirstGetById){
                            isFirstGetById = false
                            iView!!.setData(acceptance!!)
                        }else{
                            iView!!.setData(acceptance!!)
                        }
                        initAuthority()
                    }else{
                        iView!!.toast("该数据已被删除...")
                    }
                }else{
                    iView!!.toast(model.message)
                }
            }

            override fun onFailure(msg: String) {
                iView!!.toast(msg)
            }

            // Hides the loading indicator shown before the request was added.
            override fun onFinish() {
                iView!!.hideLoading()
            }
        })
    }

    /**
     * 删除
     */
    override fun deleteRequest() {
        iView!!.showLoading()
        // The record's type is sent along with its id, so acceptance must already be loaded.
        // Otherwise the !! throws.
        addSubscription(apiStores!!.deleteAcceptance(id, acceptance!!.type), object : ApiCallback<Base>() {
            override fun onSuccess(model: Base) {
                if (model.state == 1){
                    iView!!.toast("删除成功!")
                    // The list fragment removes the row at its saved position when it receives
                    // this "delete" event.
                    val event = ModuleListEvent()
                    event.type = "delete"
                    EventBus.getDefault().post(event)
                    AppManager.getAppManager().finishActivity()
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
}
