/*
 * Loads conditions page by page for a module query and keeps them in a list shared with the
 * fragment. It also caches that list for each type and project. initData must run first, because
 * it sets the query from intent extras and restores the cached list. Each request sends the query
 * as JSON. A successful reply clears the list on page 1, appends new items, updates load-more
 * state and caches the whole list again.
 */
package com.fenritra.scenemanage.module.homepage.condition

import android.content.Intent

import com.google.gson.Gson
import com.fenritra.scenemanage.base.presenter.BaseListPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.Condition
import com.fenritra.scenemanage.model.ConditionModel
import com.fenritra.scenemanage.model.ModuleQuery
import com.fenritra.scenemanage.utils.constants.UserConstants

class ConditionListPresenter : BaseListPresenter<ConditionListContract.IConditionListView>()
,ConditionListContract.IConditionListPresenter{

    val conditionList : MutableList<Condition> = ArrayList()

    var moduleQuery = ModuleQuery()

    override fun initData(intent: Intent) {
        // All three extras must be present. A missing one is null, and the cast to String then
        // fails.
        moduleQuery.type = intent.getStringExtra("type") as String
        moduleQuery.module = intent.getStringExtra("module") as String
        moduleQuery.moduleType = intent.getStringExtra("moduleType") as String
        // The cache key joins type and project. For example, type "A" with project "7" gives
        // "A_condition_list_7".
        getCache(moduleQuery.type + "_condition_list_" + UserConstants.projectId)?.let { conditionList.addAll(it as List<Condition>) }
    }

    override fun getConditionRequest() {
        moduleQuery.pageNum = pageNum.toString()
        // After page 1 the id of the last loaded item is sent, so load-more needs a non-empty
        // list.
        moduleQuery.lastId = if(pageNum != 1) conditionList[conditionList.size - 1].id else ""
        // An empty project id is sent when the query covers all projects.
        val projectId = if(moduleQuery.isAllProject) "" else UserConstants.projectId
        addSubscription(apiStores!!.getCondition(Gson().toJson(moduleQuery), projectId), object : ApiCallback<ConditionModel>() {
            override fun onSuccess(model: ConditionModel) {
                if (model.state == 1) {
                    // Page 1 replaces the list instead of appending, and it turns load-more back
                    // on.
                    if (pageNum == 1) {
                        conditionList.clear()
                        iView!!.refreshAdapter()
                        iView!!.setLoadMoreEnable(true)
                    }
                    // A page with fewer than 20 items turns load-more off. With exactly 20 it
                    // stays on until an empty page arrives.
                    if (!model.data!!.list!!.isEmpty()) {
                        for (c in model.data!!.list!!){
                            // Items already in the list, by equals, are skipped.
                            if (!conditionList.contains(c)) conditionList.add(c)
                        }
                        iView!!.refreshAdapter()
                        iView!!.noticeDismiss()
                        // 禁用上拉加载更多
                        if(model.data!!.list!!.size < 20) iView!!.setLoadMoreEnable(false)
                    } else {
                        iView!!.setLoadMoreEnable(false)
                        // The no-data notice appears only when the list holds nothing at all.
                        if (conditionList.size == 0) iView!!.noticeShow("没有数据-_-")
                    }
                    // 保存缓存
                    setCache(moduleQuery.type
                            + "_condition_list_" + UserConstants.projectId, conditionList)
                } else iView!!.toast(model.message)
            }

            override fun onFailure(msg: String) {
                // The current item count is passed so failure handling can tell an empty list from
                // a filled one.
                requestListFail(conditionList.size, msg)
            }

            override fun onFinish() {
                // This runs after both success and failure, ending the refresh indicator.
                iView!!.setRefreshComplete()
            }
        })
    }
}
