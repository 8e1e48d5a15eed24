/*
 * Loads the scene check list page by page for one module query. It starts from a cached copy and
 * then replaces or extends it with server results. initData fills the query from the intent and
 * seeds sceneCheckList from the cache. Each getSceneCheckRequest sends the query as JSON, merges
 * the returned page into that same list, asks the view to refresh and writes the whole list back
 * to the cache under the same key.
 */
package com.fenritra.scenemanage.module.homepage.check

import android.content.Intent

import com.google.gson.Gson
import com.fenritra.scenemanage.base.presenter.BaseListPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.ModuleQuery
import com.fenritra.scenemanage.model.SceneCheck
import com.fenritra.scenemanage.model.SceneCheckModel
import com.fenritra.scenemanage.utils.constants.UserConstants

/**
 * 功能:现场验收列表Presenter
 */
internal class SceneCheckListPresenter : BaseListPresenter<SceneCheckListContract.ISceneCheckListView>(), SceneCheckListContract.ISceneCheckListPresenter {

    /**
     * Holds every loaded page in order; its last element supplies the cursor for the next page.
     */
    val sceneCheckList = mutableListOf<SceneCheck>()
    var moduleQuery = ModuleQuery()

    override fun initData(intent: Intent) {
        // All three extras must be present, because the casts are to non-null String; type also
        // forms part of the cache key.
        moduleQuery.type = intent.getStringExtra("type") as String
        moduleQuery.module = intent.getStringExtra("module") as String
        moduleQuery.moduleType = intent.getStringExtra("moduleType") as String

        //获取现场验收缓存
        val cache = getCache("${moduleQuery.type}_scene_check_list_${UserConstants.projectId}")
        // The key combines query type and current project, so lists of different types or projects
        // are cached apart.
        cache?.let {
            sceneCheckList.addAll(cache as List<SceneCheck>)
        }
    }

    override fun getSceneCheckRequest() {
        moduleQuery.pageNum = pageNum.toString()

        if (pageNum != 1) {
            // After page 1 the server gets the id of the last item already held, so the next page
            // continues after it.
            moduleQuery.lastId = sceneCheckList[sceneCheckList.size - 1].id
        } else {
            moduleQuery.lastId = ""
        }
        //是否获取全部项目
        val isApp = if (!moduleQuery.isAllProject) UserConstants.projectId else ""
        // An empty project argument asks for all projects; otherwise only the current project is
        // queried.
        addSubscription(apiStores!!.getSceneCheck(Gson().toJson(moduleQuery), isApp), object : ApiCallback<SceneCheckModel>() {
            override fun onSuccess(model: SceneCheckModel) {
                if (model.state == 1) {
                    if (pageNum == 1) {
                        // A first-page result replaces everything, cached items included, and
                        // re-enables the load more that an earlier short page may have turned off.
                        sceneCheckList.clear()
                        iView!!.refreshAdapter()
                        iView!!.setLoadMoreEnable(true)
                    }
                    if (model.data!!.list!!.isNotEmpty()) {
                        for (sceneCheck in model.data!!.list!!) {
                            // Items already present by equals are skipped, so a repeated page or
                            // cached item is not listed twice.
                            if (!sceneCheckList.contains(sceneCheck)) {
                                sceneCheckList.add(sceneCheck)
                            }
                        }
                        iView!!.refreshAdapter()
                        iView!!.noticeDismiss()
                        // A page of fewer than 10 items is taken as the last: 7 items turns load
                        // more off, while exactly 10 leaves it on.
                        if (model.data!!.list!!.size < 10) {
                            iView!!.setLoadMoreEnable(false)
                        }
                    } else {
                        iView!!.setLoadMoreEnable(false)
                        if (sceneCheckList.size == 0) {
                            iView!!.noticeShow("没有数据-_-")
                        }
                    }
                    // Runs only for state 1 and after the list is updated, so the cache gets the
                    // merged list of all pages loaded so far.
                    setCache("${moduleQuery.type}_scene_check_list_${UserConstants.projectId}", sceneCheckList)
                } else {
                    // Any other state leaves both the list and the cache untouched.
                    iView!!.toast( model.message)
                }
            }

            override fun onFailure(msg: String) {
                // Failure handling goes to the base presenter along with the number of items
                // already held.
                requestListFail(sceneCheckList.size, msg)
            }

            override fun onFinish() {
                iView!!.setRefreshComplete()
            }

        })
    }
}
