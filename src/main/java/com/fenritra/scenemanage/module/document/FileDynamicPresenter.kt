/*
 * Fetches pages of document activity records into fileDynamicList, which the screen's adapter
 * displays, and reports list state back through the attached view. The screen sets pageNum and
 * operateType before each getFileDynamicRequest call, and the request's cursor and type filter
 * come from them. Page one replaces the list, and later pages append to it.
 */
package com.fenritra.scenemanage.module.document

import android.content.Intent
import com.fenritra.scenemanage.base.presenter.BaseListPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.FileDynamic
import com.fenritra.scenemanage.model.FileDynamicModel

class FileDynamicPresenter : BaseListPresenter<FileDynamicContract.IFileDynamicView>(), FileDynamicContract.IFileDynamicPresenter {

    val fileDynamicList: MutableList<FileDynamic> = arrayListOf()
    var operateType: Int = 0

    override fun getFileDynamicRequest() {
        // Page one sends an empty cursor. Any later page sends the dataId of the last record in
        // the list, so later pages need a non-empty list.
        val postFlowId = if (pageNum == 1) {
            ""
        } else {
            fileDynamicList[fileDynamicList.size - 1].dataId
        }
        var type = ""
        // Maps the dialog position to a type code, so position 2 sends UP. Position 0, or any
        // value outside 1 to 6, leaves type empty.
        when (operateType) {
            0 -> {
            }
            1 -> type = "I"
            2 -> type = "UP"
            3 -> type = "C"
            4 -> type = "U"
            5 -> type = "M"
            6 -> type = "D"
        }

        addSubscription(apiStores!!.getFileDynamic(postFlowId, type, pageNum.toString()),
                object : ApiCallback<FileDynamicModel>() {
                    override fun onSuccess(model: FileDynamicModel) {
                        if (model.state == 1) {
                            // The list is cleared and redrawn before new items are added, so a
                            // refresh or a new filter does not mix with older results. Load-more
                            // is turned back on here, since an earlier short page may have turned
                            // it off.
                            if (pageNum == 1) {
                                fileDynamicList.clear()
                                iView!!.refreshAdapter()
                                iView!!.setLoadMoreEnable(true)
                            }
                            if (!model.data!!.list!!.isEmpty()) {
                                for (i in model.data!!.list!!) {
                                    // Skips records the list already holds by equals, so
                                    // overlapping pages do not add duplicate rows.
                                    if (!fileDynamicList.contains(i)) {
                                        fileDynamicList.add(i)
                                    }
                                }
                                iView!!.refreshAdapter()
                                iView!!.noticeDismiss()
                                // A page shorter than 20 is treated as the last one, so a page of
                                // 12 records stops further load-more.
                                if (model.data!!.list!!.size < 20) {
                                    iView!!.setLoadMoreEnable(false)
                                }
                            } else {
                                // An empty page ends paging, and the no-data notice shows only
                                // when nothing is loaded at all.
                                iView!!.setLoadMoreEnable(false)
                                if (fileDynamicList.size == 0) {
                                    iView!!.noticeShow("没有数据-_-")
                                }
                            }
                        } else {
                            iView!!.toast(model.message)
                        }
                    }

                    override fun onFailure(msg: String) {
                        // Passes the current list size along with the failure message.
                        requestListFail(fileDynamicList.size, msg)
                    }

                    override fun onFinish() {
                        iView!!.setRefreshComplete()
                    }
                })
    }

    override fun initData(intent: Intent) {

    }
}
