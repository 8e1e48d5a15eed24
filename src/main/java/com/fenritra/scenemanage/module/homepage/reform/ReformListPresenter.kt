/*
 * Fetches reforms page by page and keeps them in one list that the activity's adapter reads
 * directly. initData fills that list from a per-project cache before any request is made. Each
 * request sends the page number and, past page 1, the id of the last loaded row. A first-page
 * reply replaces the list, later pages append unseen rows, and the result is cached again under
 * the same key.
 */
package com.fenritra.scenemanage.module.homepage.reform

import android.content.Intent
import com.google.gson.Gson
import com.fenritra.scenemanage.base.presenter.BaseListPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.ModuleQuery
import com.fenritra.scenemanage.model.Reform
import com.fenritra.scenemanage.model.ReformModel
import com.fenritra.scenemanage.utils.constants.UserConstants

class ReformListPresenter : BaseListPresenter<ReformListContract.IReformListView>(), ReformListContract.IReformListPresenter {

    val reformList: MutableList<Reform> = arrayListOf()
    var moduleQuery: ModuleQuery = ModuleQuery()

    override fun initData(intent: Intent) {
        // The key contains the current project id, so each project keeps a separate cache.
        val result = getCache("_reform_list_" + UserConstants.getProjectId())
        if (result != null) {
            @Suppress("UNCHECKED_CAST")
            reformList.addAll(result as List<Reform>)
        }

    }

    override fun getReformRequest() {
        moduleQuery.pageNum = pageNum.toString()
        if (pageNum != 1) {
            // Past page 1, the list must hold at least one row, because the last row's id marks
            // where the next page starts.
            moduleQuery.lastId = reformList[reformList.size - 1].id
        }

        // An all-project query sends an empty project id instead of the current one.
        val projectId = if (moduleQuery.isAllProject) "" else UserConstants.getProjectId()
        addSubscription(
            apiStores!!.getReform(Gson().toJson(moduleQuery), projectId),
            object : ApiCallback<ReformModel>() {
                override fun onSuccess(model: ReformModel) {
                    if (model.state == 1) {
                        // Clearing happens only when the reply arrives, so a failed refresh leaves
                        // the old rows on screen.
                        if (pageNum == 1) {
                            reformList.clear()
                            iView!!.refreshAdapter()
                            iView!!.setLoadMoreEnable(true)
                        }

                        if (model.data!!.list!!.isNotEmpty()) {
                            for (vastion in model.data!!.list!!) {
                                // Rows already in the list, as judged by Reform equality, are
                                // skipped so that overlapping pages add no duplicates.
                                if (!reformList.contains(vastion)) {
                                    reformList.add(vastion)
                                }
                            }
                            iView!!.refreshAdapter()
                            iView!!.noticeDismiss()
                            // A page of fewer than 20 rows is taken as the last page: 12 rows
                            // disable load more, while exactly 20 keep it on.
                            if (model.data!!.list!!.size < 20) {
                                iView!!.setLoadMoreEnable(false)
                            }
                        } else {
                            iView!!.setLoadMoreEnable(false)
                            if (reformList.size == 0) {
                                iView!!.noticeShow("没有数据-_-")
                            }
                        }
                        // The whole list is saved, not just this page, under the same key that
                        // initData reads.
                        setCache("_reform_list_${UserConstants.getProjectId()}", reformList)
                    } else {
                        iView!!.toast(model.message)
                    }
                }

                override fun onFailure(msg: String) {
                    requestListFail(reformList.size, msg)
                }

                override fun onFinish() {
                    iView!!.setRefreshComplete()
                }
            }
        )
    }
}
