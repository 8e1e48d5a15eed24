/*
 * Loads a paged list of acceptance records and keeps it in acceptanceList. initData must run
 * first: it fills moduleQuery from the intent and seeds the list from a cache keyed by type and
 * project. Each getAcceptanceRequest call sends moduleQuery as JSON and merges the returned page
 * into the list. It then updates the view's load-more and notice state and writes the list back to
 * the same cache key.
 */
package com.fenritra.scenemanage.module.homepage.acceptance

import android.content.Intent

import com.google.gson.Gson
import com.fenritra.scenemanage.base.presenter.BaseListPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.Acceptance
import com.fenritra.scenemanage.model.AcceptanceModel
import com.fenritra.scenemanage.model.ModuleQuery
import com.fenritra.scenemanage.utils.constants.UserConstants

class AcceptanceListPresenter : BaseListPresenter<AcceptanceListContract.IAcceptanceListView>() ,AcceptanceListContract.IAcceptanceListPresenter{
    val acceptanceList = mutableListOf<Acceptance>()
    var moduleQuery = ModuleQuery()


    override fun initData(intent: Intent) {
        // A missing extra makes the String cast throw, so the launching intent must carry type,
        // module and moduleType.
        moduleQuery.type = intent.getStringExtra("type") as String
        moduleQuery.module = intent.getStringExtra("module") as String
        moduleQuery.moduleType = intent.getStringExtra("moduleType") as String
        getCache(moduleQuery.type+"_acceptance_list_" + UserConstants.projectId)?.let {
            acceptanceList.addAll(it as List<Acceptance>)
        }
    }

    override fun getAcceptanceRequest() {
        moduleQuery.pageNum = pageNum.toString()
        // Later pages send the last loaded item's id as a cursor, so the list must not be empty
        // here. For example, on page 2 after a first page of 20 items, the 20th item's id is sent.
        if (pageNum != 1){
            moduleQuery.lastId = acceptanceList[acceptanceList.size - 1].id
        } else{
            moduleQuery.lastId = ""
        }
        // With isAllProject set, an empty project id is sent instead of the current one.
        val projectId = if (moduleQuery.isAllProject){""}else{ UserConstants.projectId }
        addSubscription(apiStores!!.getAcceptance(Gson().toJson(moduleQuery),projectId), object : ApiCallback<AcceptanceModel>(){
            override fun onSuccess(model: AcceptanceModel) {
                if (model.state == 1){
                    // The first page replaces the list, which drops stale cached items and turns
                    // load-more back on.
                    if (pageNum == 1){
                        acceptanceList.clear()
                        iView!!.refreshAdapter()
                        iView!!.setLoadMoreEnable(true)
                    }
                    if (model.data!!.list!!.isNotEmpty()){
                        for (acceptance in model.data!!.list!!){
                           // Items already present by Acceptance equality, such as cache-seeded
                           // ones, are skipped.
                           if (!acceptanceList.contains(acceptance)) {
                               acceptanceList.add(acceptance)
                           }
                        }
                        iView!!.refreshAdapter()
                        iView!!.noticeDismiss()
                        // fewer than a full page means there is nothing more to load
                        if (model.data!!.list!!.size<20){
                            iView!!.setLoadMoreEnable(false)
                        }
                    } else{
                        iView!!.setLoadMoreEnable(false)
                        // The empty notice shows only when nothing is loaded at all, so an empty
                        // later page keeps existing items visible.
                        if (acceptanceList.size==0) {
                            iView!!.noticeShow("没有数据-_-")
                        }
                    }
                    // The cache is written only when state is 1.
                    setCache(moduleQuery.type+"_acceptance_list_" + UserConstants.projectId,acceptanceList)
                }else{
                    iView!!.toast(model.message)
                }
            }

            override fun onFailure(msg: String) {
                requestListFail(acceptanceList.size,msg)
            }

            override fun onFinish() {
                iView!!.setRefreshComplete()
            }

        })
    }
}
