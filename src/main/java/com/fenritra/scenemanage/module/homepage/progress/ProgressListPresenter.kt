/*
 * Loads a paged list of conditions for the current project and first fills it from a cache when
 * the screen opens. initData fills the shared query from the launching intent and restores the
 * cached list. getProgressRequest then sends that query as JSON, merges each page it gets back
 * into conditionList, and drives the view's refresh, load-more and empty-notice states. After
 * every successful response the list is written back to the cache, under the same key initData
 * reads.
 */
package com.fenritra.scenemanage.module.homepage.progress

import android.content.Intent

import com.google.gson.Gson
import com.fenritra.scenemanage.base.presenter.BaseListPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.Condition
import com.fenritra.scenemanage.model.ConditionModel
import com.fenritra.scenemanage.model.ModuleQuery
import com.fenritra.scenemanage.utils.constants.UserConstants

class ProgressListPresenter : BaseListPresenter<ProgressListContract.IProgressListView>(), ProgressListContract.IProgressListPresenter {
    /**
     * Backing list for the view's adapter; it holds both the cached rows and the fetched ones.
     */
    val conditionList = mutableListOf<Condition>()
    var moduleQuery = ModuleQuery()
    override fun initData(intent: Intent) {
        moduleQuery.type = intent.getStringExtra("type") as String
        moduleQuery.module = intent.getStringExtra("module") as String
        moduleQuery.moduleType = intent.getStringExtra("moduleType") as String
        // The cache key is type, the literal and the project id, so type "a" with project 7 gives
        // "a_progress_list_7"; if nothing is cached, the list stays empty.
        val list = getCache(moduleQuery.type + "_progress_list_" + UserConstants.projectId) as List<Condition>?
        moduleQuery.moduleType = "JD"
        if(list != null) {
            this.conditionList.addAll(list)
        }
    }

    override fun getProgressRequest() {
        moduleQuery.pageNum = pageNum.toString()
        if (pageNum!=1) {
            // Later pages send the id of the last shown row as a cursor, so the previous page must
            // already be in the list before more are loaded.
            moduleQuery.lastId = conditionList[conditionList.size - 1].id
        }else{
            moduleQuery.lastId=""
        }
        // An empty project id is sent when the query covers all projects.
        val projectId = if (!moduleQuery.isAllProject) UserConstants.projectId else ""
        addSubscription(apiStores!!.getCondition(Gson().toJson(moduleQuery), projectId), object : ApiCallback<ConditionModel>(){
            override fun onSuccess(model: ConditionModel) {
                if(model.state==1) {
                    // A first-page response replaces the whole list, including any rows restored
                    // from the cache.
                    if (pageNum == 1) {
                        conditionList.clear()
                        iView!!.refreshAdapter()
                        iView!!.setLoadMoreEnable(true)
                    }
                    if(model.data!!.list!!.isNotEmpty()) {
                        for (condition in model.data!!.list!!) {
                            if (!conditionList.contains(condition)) {
                                conditionList.add(condition) //防止重复加载
                            }
                        }
                        iView!!.refreshAdapter()
                        iView!!.noticeDismiss()
                        // A page with fewer than 20 rows is taken as the last one, so loading more
                        // is turned off.
                        if (model.data!!.list!!.size < 20){
                            iView!!.setLoadMoreEnable(false)
                        }
                    }else{
                        iView!!.setLoadMoreEnable(false)
                        if (conditionList.size == 0){
                            iView!!.noticeShow("没有数据-_-")
                        }
                    }
                    setCache(moduleQuery.type + "_progress_list_" + UserConstants.projectId, conditionList)
                }else{
                    iView!!.toast(model.message)
                }
            }
            override fun onFailure(msg: String) {
                requestListFail(conditionList.size, msg)
            }
            override fun onFinish() {
                iView!!.setRefreshComplete()
            }
        })
    }
}
