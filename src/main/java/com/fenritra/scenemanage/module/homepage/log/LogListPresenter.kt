/*
 * Holds the log list and query for LogListFragment and fetches pages of logs from the server.
 * initData fills the query from the intent and preloads the cached list. getLogRequest sends the
 * query as JSON with the page number and the last id already held. Page 1 replaces the list, later
 * pages append entries not already present, and a page under 20 items turns off load-more. After
 * each successful response the whole list is cached under a key built from type, moduleType and
 * project id.
 */
package com.fenritra.scenemanage.module.homepage.log

import android.content.Intent
import com.google.gson.Gson
import com.fenritra.scenemanage.base.presenter.BaseListPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.Log
import com.fenritra.scenemanage.model.LogModel
import com.fenritra.scenemanage.model.ModuleQuery
import com.fenritra.scenemanage.utils.constants.UserConstants

class LogListPresenter : BaseListPresenter<LogListContract.ILogListView>(), LogListContract.ILogListPresenter {

    val logList: MutableList<Log> = ArrayList()
    var moduleQuery: ModuleQuery = ModuleQuery()


    override fun initData(intent: Intent) {
        // The `!!` makes a missing extra throw instead of leaving a null in the query.
        moduleQuery.type = intent.getStringExtra("type")!!
        moduleQuery.module = intent.getStringExtra("module")!!
        moduleQuery.moduleType = intent.getStringExtra("moduleType")!!

        // 获取缓存
        (getCache(moduleQuery.type + moduleQuery.moduleType + "_log_list_" + UserConstants.projectId) as List<Log>?)?.let {
            // The cache key matches the one setCache writes, e.g. type "a", moduleType "b",
            // project "7" gives "ab_log_list_7".
            logList.addAll(it)
        }
    }

    override fun getLogRequest() {

        moduleQuery.pageNum = pageNum.toString()
        // Page 1 sends an empty lastId; later pages send the id of the last log held as a cursor.
        moduleQuery.lastId = if (pageNum != 1) logList[logList.size - 1].id else ""

        var projectId: String = ""
        // An all-project query sends an empty project id.
        if (!moduleQuery.isAllProject) projectId = UserConstants.projectId

        addSubscription(apiStores!!.getLog(Gson().toJson(moduleQuery), projectId), object : ApiCallback<LogModel>() {
            override fun onSuccess(model: LogModel) {
                if (model.state == 1) {
                    if (pageNum == 1) {
                        // A first-page result replaces the whole list and re-enables load-more.
                        logList.clear()
                        iView!!.refreshAdapter()
                        iView!!.setLoadMoreEnable(true)
                    }
                    if (!model.data!!.list!!.isEmpty()) {
                        for (log: Log in model.data!!.list!!) {
                            // Skips logs already in the list, as judged by Log's equals, so
                            // overlapping pages add no duplicates.
                            if (!logList.contains(log)){
                                logList.add(log)
                            }
                        }
                        iView!!.refreshAdapter()
                        iView!!.noticeDismiss()
                        // A short page is taken as the last one, e.g. 12 items disables load-more.
                        if (model.data!!.list!!.size < 20) {
                            iView!!.setLoadMoreEnable(false)
                        }
                    } else {
                        // 没有更多数据
                        iView!!.setLoadMoreEnable(false)
                        if (logList.size == 0) {
                            iView!!.noticeShow("没有数据-_-")
                        }
                    }
                    // 设置缓存
                    setCache(moduleQuery.type + moduleQuery.moduleType + "_log_list_" + UserConstants.projectId, logList)
                } else {
                    iView!!.toast(model.message)
                }
            }

            override fun onFailure(msg: String) {
                // Passes the current list size so the base presenter can act on whether anything
                // is already shown.
                requestListFail(logList.size, msg)
            }

            override fun onFinish() {
                // Stops the refresh indicator after each request finishes.
                iView!!.setRefreshComplete()
            }

        })
    }

}
