/*
 * Loads notices page by page for a list screen and keeps them in noticesList for the view's
 * adapter. It also caches the list so it can be shown before the first network reply arrives.
 * initData must run first, because it sets noticeType, which every request and cache key uses.
 * getNoticeRequest reads pageNum from the base presenter: page 1 replaces the held list, and later
 * pages append after the last notice's id.
 */
package com.fenritra.scenemanage.module.message.notice

import android.content.Intent
import com.fenritra.scenemanage.base.presenter.BaseListPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.Notice
import com.fenritra.scenemanage.model.NoticeModel

class NoticeListPresenter : BaseListPresenter<NoticeListContract.INoticeView>(), NoticeListContract.INoticePresenter {

    var noticeType: String? = null
    /**
     * Shared with the view's adapter, and refreshAdapter is called after each change to it.
     */
    val noticesList: MutableList<Notice> = ArrayList()

    override fun initData(intent: Intent) {
        noticeType = ""
        // Uses the same key that onSuccess writes with setCache, so the last fetched list is
        // restored here.
        val list = getCache(noticeType!! + "_notice_list_")
        if (list != null) {
            @Suppress("UNCHECKED_CAST")
            noticesList.addAll(list as List<Notice>)
        }
    }

    override fun getNoticeRequest() {
        var lastTime = ""
        if (pageNum != 1) {
            // Later pages send the id of the last held notice as the paging cursor.
            lastTime = noticesList[noticesList.size - 1].id
        }
        addSubscription(apiStores!!.getNotice("", "all", "", noticeType!!, lastTime, pageNum.toString()), object : ApiCallback<NoticeModel>() {
            override fun onSuccess(model: NoticeModel) {
                if (model.state == 1) {
                    if (pageNum == 1) {
                        noticesList.clear()
                        iView!!.refreshAdapter()
                        iView!!.setLoadMoreEnable(true)
                    }
                    if (model.data!!.list!!.isNotEmpty()) {
                        for (notice in model.data!!.list!!) {
                            // Skips notices already held, using Notice's equals, so overlapping
                            // pages don't add duplicates.
                            if (!noticesList.contains(notice)) {
                                noticesList.add(notice)
                            }
                        }
                        iView!!.refreshAdapter()
                        iView!!.noticeDismiss()
                        // A page smaller than 20 items means there is nothing more to load
                        if (model.data!!.list!!.size < 20) {
                            iView!!.setLoadMoreEnable(false)
                        }
                    } else {
                        iView!!.setLoadMoreEnable(false)
                        // The empty-state message shows only when no notice is held at all, not
                        // when a later page comes back empty.
                        if (noticesList.size == 0) {
                            iView!!.noticeShow("没有数据-_-")
                        }
                    }
                    setCache(noticeType!! + "_notice_list_", noticesList)
                } else {
                    iView!!.toast(model.message)
                }
            }

            override fun onFailure(msg: String) {
                requestListFail(noticesList.size, msg)
            }

            override fun onFinish() {
                iView!!.setRefreshComplete()
            }

        })
    }

}
