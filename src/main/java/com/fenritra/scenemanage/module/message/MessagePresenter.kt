/*
 * Fetches the work-activity list page by page into dynamicList and marks entries as read.
 * getDynamicRequest relies on the inherited pageNum: page 1 replaces the list, and later pages
 * append after the last item already held. Each successful response also updates the load-more
 * state and the two unread counters, then calls initNoticeNew.
 */
package com.fenritra.scenemanage.module.message

import android.content.Intent
import com.fenritra.scenemanage.base.presenter.BaseListPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.Base
import com.fenritra.scenemanage.model.Dynamic
import com.fenritra.scenemanage.model.DynamicModel
import com.fenritra.scenemanage.module.message.MessageContract.IMessagePresenter
import com.fenritra.scenemanage.module.message.MessageContract.IMessageView

class MessagePresenter : BaseListPresenter<IMessageView>(), IMessagePresenter {

    /**
     * 通知数量
     */
    var noticeNumber = 0

    /**
     * 工作动态数量
     */
    var dynamicNumber = 0

    /**
     * 工作动态列表
     */
    val dynamicList: MutableList<Dynamic> = ArrayList()

    override fun initData(intent: Intent) {}

    /**
     * 获取工作动态
     */
    override fun getDynamicRequest() {
        val lastId: String
        // Later pages send the messageId of the last item already held, so the list must not be
        // empty whenever pageNum is above 1.
        if (pageNum != 1) {
            lastId = dynamicList[dynamicList.size - 1].messageId
        } else {
            lastId = ""
        }

        addSubscription(apiStores!!.getMessageDynamic("", lastId, pageNum.toString()), object : ApiCallback<DynamicModel>() {
            override fun onSuccess(model: DynamicModel) {
                if (model.state == 1) {
                    // Clearing on page 1 makes a refresh replace the list instead of appending to
                    // it. Load-more is switched back on in case an earlier short page turned it
                    // off.
                    if (pageNum == 1) {
                        dynamicList.clear()
                        iView!!.refreshAdapter()
                        iView!!.setLoadMoreEnable(true)
                    }
                    if (model.data!!.list!!.isNotEmpty()) {
                        for (dynamic in model.data!!.list!!) {
                            // Items already in the list are skipped, so overlapping pages do not
                            // show the same entry twice.
                            if (!dynamicList.contains(dynamic)) {
                                dynamicList.add(dynamic)
                            }
                        }
                        iView!!.refreshAdapter()
                        iView!!.noticeDismiss()
                        // A page shorter than 20 is taken as the last one: 20 items keep load-more
                        // on, while 13 items turn it off.
                        if (model.data!!.list!!.size < 20) {
                            iView!!.setLoadMoreEnable(false)
                        }
                    } else {
                        iView!!.setLoadMoreEnable(false)
                        // The empty-data notice appears only when nothing at all is loaded; an
                        // empty later page just stops load-more.
                        if (dynamicList.size == 0) {
                            iView!!.noticeShow("没有未读数据-_-")
                        }
                    }
                    noticeNumber = model.data!!.noticeNumber.toInt()
                    dynamicNumber = model.data!!.dynamicNumber.toInt()
                    iView!!.initNoticeNew()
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

    /**
     * 标记工作动态已读
     *
     * @param id：动态id
     */
    override fun setDynamicSee(id: String) {
        addSubscription(apiStores!!.setDynamicSee(id), object : ApiCallback<Base>() {
            override fun onSuccess(model: Base) {
                if (model.state == 1) {
                    // Only a confirmed read mark asks the view to refresh; a rejected one shows
                    // the server message instead.
                    iView!!.setRefresh()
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
