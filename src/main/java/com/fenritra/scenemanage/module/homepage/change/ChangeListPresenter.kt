/*
 * Loads change records page by page into changeList, which the fragment's adapter displays. It
 * also keeps a cached copy so rows can show before the first response arrives. moduleType "BG"
 * picks the "_change_list_" cache key, and any other value picks "_change_visa_list_". Each
 * request sends the query as JSON with the page number, plus the id of the last held row after
 * page one. Results are appended without duplicates, and a page shorter than 20 rows turns
 * load-more off.
 */
package com.fenritra.scenemanage.module.homepage.change

import android.content.Intent

import com.google.gson.Gson
import com.fenritra.scenemanage.base.presenter.BaseListPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.Change
import com.fenritra.scenemanage.model.ChangeModel
import com.fenritra.scenemanage.model.ModuleQuery
import com.fenritra.scenemanage.utils.constants.UserConstants

class ChangeListPresenter: BaseListPresenter<ChangeListContract.IChangeListView>(), ChangeListContract.IChangeListPresenter {

    /**
     * Shared with the fragment: this class fills it, and the fragment's event handler edits it at
     * the stored position.
     */
    val changeList = mutableListOf<Change>()
    var moduleQuery = ModuleQuery()

    override fun initData(intent: Intent) {
        moduleQuery.type = intent.getStringExtra("type") as String
        moduleQuery.module = intent.getStringExtra("module") as String
        moduleQuery.moduleType = intent.getStringExtra("moduleType") as String
        // Example: type "t", moduleType "BG" and project "p" give the key "t_change_list_p".
        val cache = if (moduleQuery.moduleType == "BG") {
            getCache(moduleQuery.type + "_change_list_" + UserConstants.projectId)
        } else {
            getCache(moduleQuery.type + "_change_visa_list_" + UserConstants.projectId)
        }
        if (cache != null) {
            // The cached value is taken to be a list of Change.
            changeList.addAll(cache as MutableList<Change>)
        }
    }

    override fun getChangeRequest() {
        moduleQuery.pageNum = pageNum.toString()
        if (pageNum != 1) {
            // Pages after the first are anchored on the last held row's id, so this needs at least
            // one row already in changeList.
            moduleQuery.lastId = changeList[changeList.size - 1].id
        } else {
            moduleQuery.lastId = ""
        }
        // isAllProject sends an empty project id instead of the current one.
        val projectId = if (moduleQuery.isAllProject) {
            ""
        } else {
            UserConstants.projectId
        }
        addSubscription(apiStores!!.getChange(Gson().toJson(moduleQuery), projectId), object: ApiCallback<ChangeModel>() {
            override fun onSuccess(model: ChangeModel) {
                if (model.state == 1) {
                    // Page 1 replaces the list only once its response arrives, and it switches
                    // load-more back on.
                    if (pageNum == 1) {
                        changeList.clear()
                        iView!!.refreshAdapter()
                        iView!!.setLoadMoreEnable(true)
                    }
                    if (model.data!!.list!!.isNotEmpty()) {
                        for (change in model.data!!.list!!) {
                            // contains relies on Change's equality to skip rows already held.
                            if (!changeList.contains(change)) {
                                changeList.add(change)
                            }
                        }
                        iView!!.refreshAdapter()
                        iView!!.noticeDismiss()
                        // A full page of 20 rows keeps load-more on; a page of 13 rows turns it
                        // off.
                        if (model.data!!.list!!.size < 20) {
                            iView!!.setLoadMoreEnable(false)
                        }
                    } else {
                        iView!!.setLoadMoreEnable(false)
                        // An empty later page only stops load-more. The no-data notice appears
                        // only when no rows are held at all.
                        if (changeList.size == 0) {
                            iView!!.noticeShow("没有数据-_-")
                        }
                    }
                    // The cache is rewritten after every successful response, including an empty
                    // page 1.
                    if (moduleQuery.moduleType == "BG") {
                        setCache(moduleQuery.type + "_change_list_" + UserConstants.projectId, changeList)
                    } else {
                        setCache(moduleQuery.type + "_change_visa_list_" + UserConstants.projectId, changeList)
                    }
                } else {
                    iView!!.toast(model.message)
                }
            }

            override fun onFailure(msg: String) {
                // Hands the current row count to requestListFail along with the message.
                requestListFail(changeList.size, msg)
            }

            override fun onFinish() {
                iView!!.setRefreshComplete()
            }
        })
    }
}
