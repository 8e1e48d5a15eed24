/*
 * Fetches the DoubleWork list for its view and keeps the rows in dataList, which it clears on a
 * refresh and appends to otherwise. getDoubleWorkRequest sends the request through addSubscription
 * and reads the inherited pageNum to tell a refresh from a later page. On success it sets each
 * row's typeName from its type code, skips rows already held, then tells the view to redraw, hide
 * or show the empty notice, and turn load-more off. On failure it hands the message and current
 * row count to requestListFail. initData only sets the toolbar.
 */
package com.fenritra.scenemanage.module.homepage.doubleFirst

import android.content.Intent

import com.fenritra.scenemanage.base.presenter.BaseListPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.DoubleWork
import com.fenritra.scenemanage.model.DoubleWorkModel

class DoubleWorkListPresenter : BaseListPresenter<DoubleWorkListContract.IDoubleWorkListView>(),
    DoubleWorkListContract.IDoubleWorkListPresenter {

    /**
     * The one list of rows across all responses; only the pageNum == 1 branch empties it.
     */
    val dataList = mutableListOf<DoubleWork>()

    override fun initData(intent: Intent) {
        iView!!.initToolBar("创“双优”工作", true)
    }

    override fun getDoubleWorkRequest() {
        addSubscription(
            apiStores!!.getDoubleWork("704DBY3HR8VJDEZM6RA"),
            object : ApiCallback<DoubleWorkModel>() {

                override fun onSuccess(model: DoubleWorkModel) {
                    if (model.state == 1) {
                        // Page 1 is a refresh: the old rows are dropped and load-more stays off,
                        // since the request sends no page number and the answer is the whole list.
                        if (pageNum == 1) {
                            dataList.clear()
                            iView!!.refreshAdapter()
                            iView!!.setLoadMoreEnable(false)
                        }
                        if (model.data!!.list!!.isNotEmpty()) {
                            model.data!!.list!!.forEach {
                                // Type codes other than "1", "2" and "3" match no branch, so such
                                // a row keeps whatever typeName it arrived with.
                                when (it.type) {
                                    "1" -> it.typeName = "创\"双优\"会议"
                                    "2" -> it.typeName = "创\"双优\"活动"
                                    "3" -> it.typeName = "其它"
                                }
                                // contains compares with DoubleWork's equals, so a row equal to
                                // one already held is not added a second time.
                                if (!dataList.contains(it)) {
                                    dataList.add(it)
                                }
                            }
                            iView!!.refreshAdapter()
                            iView!!.noticeDismiss()
                            // A page shorter than 20 rows is taken as the last one.
                            if (model.data!!.list!!.size < 20) {
                                iView!!.setLoadMoreEnable(false)
                            }
                        } else {
                            // An empty answer ends paging; the no-data notice appears only when
                            // nothing is listed, so an empty later page leaves earlier rows on
                            // screen.
                            iView!!.setLoadMoreEnable(false)
                            if (dataList.size == 0) {
                                iView!!.noticeShow("没有数据-_-")
                            }
                        }
                    } else {
                        // Any state other than 1 only shows the server message; rows and load-more
                        // state are left as they were.
                        iView!!.toast(model.message)
                    }
                }

                override fun onFailure(msg: String) {
                    requestListFail(dataList.size, msg)
                }

                override fun onFinish() {
                    iView!!.setRefreshComplete()
                }
            })
    }
}
