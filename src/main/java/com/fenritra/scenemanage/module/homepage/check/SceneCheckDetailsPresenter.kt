/*
 * Shows one photo-check record in the details view and lets the user delete it. initData picks
 * where the record comes from using the intent's "type" extra: either an object passed in the
 * intent, or a server query by id. Both paths store the record in sceneCheck and pass it to
 * setData, then call initAuthority. deleteRequest relies on sceneCheck and id having been filled
 * by one of those paths first.
 */
package com.fenritra.scenemanage.module.homepage.check

import android.content.Intent
import com.google.gson.Gson
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.base.presenter.BaseDetailsPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.Base
import com.fenritra.scenemanage.model.Menu
import com.fenritra.scenemanage.model.ModuleQuery
import com.fenritra.scenemanage.model.SceneCheck
import com.fenritra.scenemanage.model.SceneCheckModel
import com.fenritra.scenemanage.utils.constants.UserConstants
import com.fenritra.scenemanage.utils.event.ModuleListEvent
import com.garlerix.libutils.common.CommonUtils
import org.greenrobot.eventbus.EventBus

/**
 * 描述：数据详情 presenter层
 *
 */

class SceneCheckDetailsPresenter : BaseDetailsPresenter<SceneCheckDetailsContract.ISceneCheckDetailsView>(), SceneCheckDetailsContract.ISceneCheckDetailsPresenter {

    /**
     * Null until initData or a successful query fills it; initAuthority and deleteRequest
     * dereference it with !!, so they must only run after a load.
     */
    var sceneCheck: SceneCheck? = null
    //数据id
    private var id = ""
    val operateMenuList = mutableListOf<Menu>()


    override fun initData(intent: Intent) {
        // Any other value, or a missing extra, matches neither branch, so nothing is loaded.
        val type = intent.getStringExtra("type");
        if(type == "dataType"){
            // A missing extra makes this cast throw, since the target type is non-null.
            sceneCheck = intent.getSerializableExtra("SceneCheck") as SceneCheck
            sceneCheck?.also {
                id = it.id
                iView!!.setData(it)
                initAuthority()
            }
        }else if(type == "getByIdType"){
            // An empty or missing project id here is replaced by UserConstants.projectId when the
            // request is built.
            this.projectId = intent.getStringExtra("projectId") as String
            id = intent.getStringExtra("id") as String
            isFirstGetById = true
            getSceneCheckByIdRequest()
        }
    }

    /**
     * 描述：获取权限
     */
    override fun initAuthority() {
        //整改记录：状态未通过时可处理
        if(CommonUtils.stringToBoolean(sceneCheck!!.isReform)){
            // Processing is allowed only for a reform record that is not yet passed: isReform true
            // and state false gives process true. When isReform is false, process keeps the value
            // authority already had.
            authority!!.process = !CommonUtils.stringToBoolean(sceneCheck!!.state)
        }
        authority!!.update = false;//拍照检查记录不可修改
        // Called after the flags are set, so the view builds its operations from the updated
        // authority.
        iView!!.initOperate()
    }

    /**
     * 描述：指定数据查询
     */
    override fun getSceneCheckByIdRequest() {
        if(projectId == null || projectId == ""){
            projectId=UserConstants.projectId
        }

        // The query is serialized to JSON with Gson and sent together with projectId; pageNum "1"
        // asks for the first page of matches for this id.
        val moduleQuery = ModuleQuery()
        moduleQuery.type = "getByIdType"
        moduleQuery.id = id
        moduleQuery.pageNum = "1"
        iView!!.showLoading()
        addSubscription(apiStores!!.getSceneCheck(Gson().toJson(moduleQuery),projectId!!), object : ApiCallback<SceneCheckModel>() {
            override fun onSuccess(model: SceneCheckModel) {
                // State 1 means success. Only the first element of the returned list is used; an
                // empty list means the record no longer exists.
                if(model!!.state == 1){
                    if(model!!.data!!.list!!.isNotEmpty()){
                        sceneCheck = model!!.data!!.list!![0]
                        if (isFirstGetById) {
                            isFirstGetById = false
                            iView!!.setData(sceneCheck!!)
                        } else {
                            iView!!.setData(sceneCheck!!)
                        }
                        // Authority is recomputed on every reload, so the flags follow the fresh
                        // state.
                        initAuthority()
                    }else{
                        iView!!.toast("该数据已被删除...")
                    }
                }else{
                    iView!!.toast(model!!.message)
                }
            }

            override fun onFailure(msg: String) {
                iView!!.toast(msg)
            }
            override fun onFinish() {
                // Pairs with the showLoading call made before the request.
                iView!!.hideLoading()
            }
        })
    }


    /**
     * 描述：数据删除
     */
    override fun deleteRequest() {
        iView!!.showLoading()
        // Sends both the id and the record's type, so sceneCheck must already be loaded.
        addSubscription(apiStores!!.deleteSceneCheck(id,sceneCheck!!.type), object : ApiCallback<Base>() {
            override fun onSuccess(model: Base) {
                if(model!!.state == 1){
                    iView!!.toast("删除成功!")
                    // The "delete" event tells the list screen to drop the row it last opened; the
                    // activity is finished afterwards.
                    val moduleListEvent = ModuleListEvent()
                    moduleListEvent.type = "delete"
                    EventBus.getDefault().post(moduleListEvent)
                    AppManager.appManager.finishActivity()
                }else{
                    iView!!.toast(model!!.message)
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
