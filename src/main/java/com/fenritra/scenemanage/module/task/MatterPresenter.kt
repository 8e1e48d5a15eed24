/*
 * Holds the matter query, the loaded list and the paging state for the matter screen, and fetches
 * pages from the server into that list. initData must run first: it either takes a whole query
 * from the intent in "query" mode, or builds a default query and fills the list from a cache keyed
 * by type. getEventRequest sends the query as JSON, merges the reply into the shared list, and
 * drives the view's adapter, load-more switch, count and empty notice. After every state-1 reply
 * the list is written back to the cache.
 */
package com.fenritra.scenemanage.module.task

import android.content.Intent

import com.google.gson.Gson
import com.fenritra.scenemanage.base.presenter.BaseListPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.Matter
import com.fenritra.scenemanage.model.MatterModel
import com.fenritra.scenemanage.model.MatterQuery

/**
 * @describe 事项Presenter
 */
class MatterPresenter : BaseListPresenter<MatterContract.MatterView>(), MatterContract.MatterPresenter {
    /**
     * Reading this before initData throws.
     */
    lateinit var matterQuery: MatterQuery
    /**
     * Picks the cache key; a missing intent extra becomes "all".
     */
    var type: String? = null

    val matterList: MutableList<Matter> = ArrayList()

    override fun initData(intent: Intent) {
        type = intent.getStringExtra("type")
        if (type == null) {
            type = "all"
        } else if (type == "query") {
            // The early return skips the default fields and the cache read, so in query mode the
            // list starts empty.
            matterQuery = intent.getSerializableExtra("matterQuery") as MatterQuery
            return
        }

        matterQuery =  MatterQuery()
        matterQuery.projectId = ""
        matterQuery.severity = ""
        matterQuery.type = "0"
        matterQuery.title = ""
        matterQuery.state = "0"
        matterQuery.createStartDate = ""
        matterQuery.createEndDate = ""

        // For example, the key for type "all" is "all_matter_list_".
        val date = getCache(type + "_matter_list_")
        if (date != null) {
            matterList.addAll(date as List<Matter>)
        }
    }

    override fun getEventRequest() {
        matterQuery.pageNum = pageNum.toString()
        // Later pages send the id of the last loaded row, so with 20 rows loaded, page 2 sends
        // matterList[19].id. The list must not be empty here, or the index -1 throws.
        if (pageNum != 1) {
            matterQuery.lastId = matterList[matterList.size - 1].id
        } else {
            matterQuery.lastId = ""
        }

        addSubscription(apiStores!!.getMatterList(Gson().toJson(matterQuery), matterQuery.projectId), object :
                ApiCallback<MatterModel>() {
            override fun onSuccess(model: MatterModel) {
                if (model.state == 1) {
                    // The list is cleared only when a page-one reply succeeds, so a failed refresh
                    // keeps the old rows.
                    if (pageNum == 1) {
                        matterList.clear()
                        iView!!.refreshAdapter()
                        iView!!.setLoadMoreEnable(true)
                    }
                    if (model.data!!.list!!.isNotEmpty()) {
                        for (matter in model.data!!.list!!) {
                            // Rows already in the list by equality are skipped, which drops
                            // overlap between pages.
                            if (!matterList.contains(matter)) {
                                matterList.add(matter)
                            }
                        }

                        if (matterQuery.state == "0") {
                            iView!!.setMatterSize(matterList.size)
                        }

                        iView!!.refreshAdapter()
                        iView!!.noticeDismiss()
                        // Fewer than 20 rows marks the last page. Exactly 20 leaves load-more on,
                        // and the next reply then comes back empty and reaches the else branch.
                        if (model.data!!.list!!.size < 20) {
                            iView!!.setLoadMoreEnable(false)
                        }
                    } else {
                        iView!!.setLoadMoreEnable(false)
                        if (matterList.size == 0) {
                            iView!!.noticeShow("没有数据-_-")
                        }
                    }
                    setCache(type + "_matter_list_", matterList)
                } else {
                    iView!!.toast(model.message)
                }
            }

            override fun onFailure(msg: String) {
                requestListFail(matterList.size, msg)
            }

            override fun onFinish() {
                // Runs after both success and failure, so the refresh indicator always stops.
                iView!!.setRefreshComplete()
            }
        })
    }

}
