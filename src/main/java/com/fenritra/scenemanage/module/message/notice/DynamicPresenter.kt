/*
 * Shows a paged list of dynamic items, keeps it in dynamicList and caches it under a key built
 * from the list type. initData must run first, because it sets the type and restores the cached
 * items. Each page request then extends the list, using the last item's messageId as a cursor. A
 * successful page one replaces the list, and any page adds items not already present, turns
 * load-more on or off and saves the cache. setDynamicSee marks an item seen, refreshes the view
 * and posts an update NoticeListEvent on the default EventBus.
 */
package com.fenritra.scenemanage.module.message.notice

import android.content.Intent

import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.base.presenter.BaseListPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.Base
import com.fenritra.scenemanage.model.Dynamic
import com.fenritra.scenemanage.model.DynamicModel
import com.fenritra.scenemanage.utils.event.NoticeListEvent
import com.garlerix.libutils.common.SPUtils

import org.greenrobot.eventbus.EventBus

class DynamicPresenter : BaseListPresenter<DynamicContract.IDynamicView>(),
    DynamicContract.IDynamicPresenter {

    /**
     * Grows across pages and is written to the cache after each state-1 response, and its last
     * element gives the next page's cursor.
     */
    val dynamicList = mutableListOf<Dynamic>()

    private var type: String? = null

    // Cache key per list type; the current-project list is also keyed by project id
    val cachePath: String
        get() = type + "_" + "dynamic_list_" + if (type == "all") {
            ""
        } else if (type == "currentProjectType") {
            // The key is rebuilt on every read, so type currentProjectType with stored id 42 gives
            // currentProjectType_dynamic_list_42, while type all gives all_dynamic_list_.
            SPUtils[MyApplication.context, "projectId", ""] as String
        } else {
            ""
        }

    override fun initData(intent: Intent) {
        // A missing extra falls back to all, so requests send an empty project id and the cache
        // key gets no suffix.
        type = intent.getStringExtra("type") ?: "all"
        val cache = getCache(cachePath) as List<Dynamic>?
        if (cache != null) {
            dynamicList.addAll(cache)
        }
    }

    override fun getDynamicRequest() {
        // As in cachePath, only currentProjectType sends the stored project id, and every other
        // type sends an empty string.
        val projectId = if (type == "all") {
            ""
        } else if (type == "currentProjectType") {
            SPUtils[MyApplication.context, "projectId", ""] as String
        } else {
            ""
        }
        var lastMessageId = ""
        // Page one sends an empty cursor, and later pages need a non-empty list because they read
        // its last element.
        if (pageNum != 1) {
            lastMessageId = dynamicList[dynamicList.size - 1].messageId
        }
        addSubscription(
            apiStores!!.getDynamic(
                projectId,
                lastMessageId,
                "$pageNum"
            ), object :
                ApiCallback<DynamicModel>() {
                override fun onSuccess(model: DynamicModel) {
                    if (model.state == 1) {
                        // The old items are cleared only on a successful page one, so a failed
                        // refresh keeps what is shown.
                        if (pageNum == 1) {
                            dynamicList.clear()
                            iView!!.refreshAdapter()
                            iView!!.setLoadMoreEnable(true)
                        }
                        if (model.data!!.list!!.isNotEmpty()) {
                            for (datum: Dynamic in model.data!!.list!!) {
                                // Items already present by equals are skipped, so overlapping
                                // pages add no repeats.
                                if (!dynamicList.contains(datum)) {
                                    dynamicList.add(datum)
                                }
                            }
                            iView!!.refreshAdapter()
                            iView!!.noticeDismiss()
                            // A short page counts as the last one, so 13 items turn load-more off
                            // while 20 leave it on.
                            if (model.data!!.list!!.size < 20) {
                                iView!!.setLoadMoreEnable(false)
                            }
                        } else {
                            iView!!.setLoadMoreEnable(false)
                            if (dynamicList.size == 0) {
                                iView!!.noticeShow("没有数据-_-")
                            }
                        }
                        // This also runs for an empty page, so an empty first page stores an empty
                        // list.
                        setCache(cachePath, dynamicList)
                    } else {
                        iView!!.toast(model.message)
                    }
                }

                override fun onFailure(msg: String) {
                    requestListFail(dynamicList.size, msg)
                }

                override fun onFinish() {
                    iView!!.setRefreshComplete()
                }
            })
    }

    override fun setDynamicSee(id: String) {
        addSubscription(apiStores!!.setDynamicSee(id), object : ApiCallback<Base>() {
            override fun onSuccess(model: Base) {
                if (model.state == 1) {
                    iView!!.setRefresh()
                    val serverEvent = NoticeListEvent()
                    serverEvent.type = "update"
                    EventBus.getDefault().post(serverEvent)
                } else {
                    iView!!.toast(model.message)
                }
            }

            override fun onFailure(msg: String) {
                iView!!.toast(msg)
            }

            override fun onFinish() {}
        })
    }
}
