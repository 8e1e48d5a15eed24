package com.fenritra.scenemanage.module.homepage.material

import android.content.Intent
import com.google.gson.Gson
import com.fenritra.scenemanage.base.presenter.BaseListPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.Material
import com.fenritra.scenemanage.model.MaterialModel
import com.fenritra.scenemanage.model.ModuleQuery
import com.fenritra.scenemanage.utils.constants.UserConstants

class MaterialListPresenter:BaseListPresenter<MaterialListContract.IMaterialListView>(), MaterialListContract.IMaterialListPresenter{

    val materialList:MutableList<Material> = ArrayList()
    var moduleQuery = ModuleQuery()

    override fun initData(intent: Intent) {
        // Each as String cast throws if the matching extra is missing.
        moduleQuery.type = intent.getStringExtra("type") as String
        moduleQuery.module = intent.getStringExtra("module") as String
        moduleQuery.moduleType = intent.getStringExtra("moduleType") as String
        // The cache key joins type and project, for example type "x" and project "p1" give
        // "x_material_list_p1".
        val caches = getCache(moduleQuery.type + "_material_list_" + UserConstants.projectId)
        caches?.let {
            materialList.addAll(it as List<Material>)
        }
    }

    override fun getMaterialRequest() {
        moduleQuery.pageNum = pageNum.toString()
        // Later pages send the id of the last item held as a cursor, so the list must not be empty
        // past page 1. Page 1 sends an empty lastId.
        if (pageNum!=1){
            moduleQuery.lastId = materialList[materialList.size-1].id
        }else{
            moduleQuery.lastId = ""
        }
        // A query over all projects passes an empty project id.
        val projectIdParam = if (!moduleQuery.isAllProject){
            UserConstants.projectId
        }else{
            ""
        }
        addSubscription(apiStores!!.getMaterial(Gson().toJson(moduleQuery),projectIdParam), object : ApiCallback<MaterialModel>() {
            override fun onSuccess(model: MaterialModel) {
                if (model.state == 1) {
                    if (pageNum == 1) {
                        // Clearing happens only on a successful first page, so a failed refresh
                        // keeps the old rows.
                        materialList.clear()
                        iView!!.refreshAdapter()
                        iView!!.setLoadMoreEnable(true)
                    }
                    if (model.data!!.list!!.isNotEmpty()){
                        model.data!!.list!!.forEach {
                            // Uses Material equality to skip items already present from an
                            // overlapping page.
                            if (!materialList.contains(it)){
                                materialList.add(it)
                            }
                        }
                        iView!!.refreshAdapter()
                        iView!!.noticeDismiss()
                        // a page shorter than 20 items is the last one
                        if (model.data!!.list!!.size<20){
                            iView!!.setLoadMoreEnable(false)
                        }
                    }else{
                        // An empty page ends load-more, and the no-data notice appears only when
                        // nothing at all is held.
                        iView!!.setLoadMoreEnable(false)
                        if (materialList.size==0) {
                            iView!!.noticeShow("没有数据-_-")
                        }
                    }
                    // Written after every successful response, including empty ones, under the
                    // same key initData reads.
                    setCache(moduleQuery.type + "_material_list_" + UserConstants.projectId,materialList)
                } else {
                    iView!!.toast(model.message)
                }
            }

            override fun onFailure(msg: String) {
                // Hands the number of items already held and the error message to the base
                // presenter.
                requestListFail(materialList.size,msg)
            }

            override fun onFinish() {
                // Stops the refresh indicator once the request has finished.
                iView!!.setRefreshComplete()
            }
        })
    }
}
