/*
 * Loads a single material for a details screen and can delete it. initData reads the launch intent
 * in one of two ways. With type "dataType" it takes the serialized Material directly from the
 * extras. With "getByIdType" it stores the project and id and fetches the record from the server.
 * Both paths end with setData and then initAuthority, so the view's operate controls are set up
 * only after a material is known. deleteRequest sends the id and the loaded material's type, then
 * posts a ModuleListEvent of type "delete" and finishes the current activity.
 */
package com.fenritra.scenemanage.module.homepage.material

import android.content.Intent
import com.google.gson.Gson
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.base.presenter.BaseDetailsPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.Base
import com.fenritra.scenemanage.model.Material
import com.fenritra.scenemanage.model.MaterialModel
import com.fenritra.scenemanage.model.Menu
import com.fenritra.scenemanage.model.ModuleQuery
import com.fenritra.scenemanage.utils.constants.UserConstants
import com.fenritra.scenemanage.utils.event.ModuleListEvent
import org.greenrobot.eventbus.EventBus

class MaterialDetailsPresenter:BaseDetailsPresenter<MaterialDetailsContract.IMaterialDetailsView>(),MaterialDetailsContract.IMaterialDetailsPresenter{

    /**
     * Null until initData or a successful fetch sets it; deleteRequest dereferences it, so a
     * material must already be loaded.
     */
    var material:Material?=null
    /**
     * Empty until initData runs; both the fetch and the delete use this value.
     */
    private var id = ""
    val operateMenuList:MutableList<Menu> = ArrayList()

    override fun initData(intent: Intent) {
        // Any other type value, or a missing extra, leaves the screen without data.
        when(intent.getStringExtra("type")){
            "dataType"->{
                material = intent.getSerializableExtra("material") as Material
                id = material!!.id
                iView!!.setData(material!!)
                initAuthority()
            }
            "getByIdType"->{
                projectId = intent.getStringExtra("projectId")
                id = intent.getStringExtra("id") as String
                isFirstGetById = true
                getMaterialByIdRequest()
            }
        }
    }

    override fun initAuthority() {
        iView!!.initOperate()
    }

    override fun getMaterialByIdRequest() {
        // Falls back to the globally selected project when the intent carried no project id or an
        // empty one.
        if (projectId == null || projectId == "") {
            projectId = UserConstants.projectId
        }
        val moduleQuery = ModuleQuery()
        // The server answers with a list, so the query asks for page 1 filtered by this id and
        // only the first entry is used.
        moduleQuery.type = "getByIdType"
        moduleQuery.id = id
        moduleQuery.pageNum = "1"
        iView!!.showLoading()
        addSubscription(apiStores!!.getMaterial(Gson().toJson(moduleQuery),projectId!!),object: ApiCallback<MaterialModel>(){
            override fun onSuccess(model: MaterialModel) {
                if (model.state == 1) {
                    // A successful state with an empty list means the record no longer exists, so
                    // a fixed toast is shown instead of data.
                    if (model.data!!.list!!.size>0){
                        material = model.data!!.list!![0]
                        if (isFirstGetById) {
                            isFirstGetById = false
                            iView!!.setData(material!!)
                        } else {
                            iView!!.setData(material!!)
                        }
                        initAuthority()
                    }else{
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
                // Hides the loading indicator shown before the request was sent.
                iView!!.hideLoading()
            }
        })
    }

    override fun deleteRequest() {
        iView!!.showLoading()
        addSubscription(apiStores!!.deleteMaterial(id,material!!.type),object: ApiCallback<Base>(){
            override fun onSuccess(model: Base) {
                if (model.state == 1) {
                    iView!!.toast("删除成功!")
                    val moduleListEvent = ModuleListEvent()
                    moduleListEvent.type = "delete"
                    // List screens subscribed to the default bus remove the deleted row; the event
                    // is posted before this activity is finished.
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
