/*
 * Loads DoubleYear rows for the list screen and calls the plan endpoint or the summary endpoint
 * according to the type stored by initData. The two request methods differ only in the API call.
 * Each sends success to the shared handleData, sends failure to requestListFail with the current
 * row count, and calls setRefreshComplete in onFinish. initData has to run before the first
 * request, because type starts empty and getDoubleYearRequest does nothing for an empty or unknown
 * type. The activity reads dataList and type directly and writes position.
 */
package com.fenritra.scenemanage.module.homepage.doubleFirst

import android.content.Intent

import com.fenritra.scenemanage.base.presenter.BaseListPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.DoubleYear
import com.fenritra.scenemanage.model.DoubleYearModel

class DoubleYearPresenter : BaseListPresenter<DoubleYearContract.IDoubleYearView>(),
    DoubleYearContract.IDoubleYearPresenter {

    /**
     * The activity's adapter shows this same list, and only handleData changes it.
     */
    val dataList = mutableListOf<DoubleYear>()

    /**
     * Set once from the intent; the activity also forwards it to the details screen.
     */
    var type = ""

    override fun initData(intent: Intent) {
        // The !! makes a launch without a "type" extra throw here.
        type = intent.getStringExtra("type")!!
        var title = "“双优”年度计划"
        when (type) {
            "doubleYearPlan" -> title = "“双优”年度计划"
            "doubleYearSummary" -> title = "“双优”年度总结"
        }
        iView!!.initToolBar(title, true)
    }

    override fun getDoubleYearRequest() {
        // For any type other than these two no request is sent, so no callback runs and
        // setRefreshComplete is not called from this presenter.
        if (type == "doubleYearPlan") {
            getDoubleYearPlanRequest()
        } else if (type == "doubleYearSummary") {
            getDoubleYearSummaryRequest()
        }
    }

    private fun getDoubleYearPlanRequest() {
        addSubscription(
            apiStores!!.getDoubleYearPlan("704DBY3HR8VJDEZM6RA"),
            object : ApiCallback<DoubleYearModel>() {

                override fun onSuccess(model: DoubleYearModel) {
                    handleData(model)
                }

                override fun onFailure(msg: String) {
                    requestListFail(dataList.size, msg)
                }

                override fun onFinish() {
                    iView!!.setRefreshComplete()
                }
            })
    }

    private fun getDoubleYearSummaryRequest() {
        addSubscription(
            apiStores!!.getDoubleYearSummary("704DBY3HR8VJDEZM6RA"),
            object : ApiCallback<DoubleYearModel>() {

                override fun onSuccess(model: DoubleYearModel) {
                    handleData(model)
                }

                override fun onFailure(msg: String) {
                    requestListFail(dataList.size, msg)
                }

                override fun onFinish() {
                    iView!!.setRefreshComplete()
                }
            })
    }

    /**
     * Shared by both requests. Page 1 clears the rows and keeps load-more off: the requests send
     * no page number, so each answer is the whole list. A row equal to one already listed is
     * skipped.
     */
    private fun handleData(model: DoubleYearModel) {
        if (model.state == 1) {
            if (pageNum == 1) {
                dataList.clear()
                iView!!.refreshAdapter()
                iView!!.setLoadMoreEnable(false)
            }
            if (model.data!!.list!!.isNotEmpty()) {
                model.data!!.list!!.forEach {
                    // contains compares with DoubleYear's equals, so an equal row already listed
                    // is skipped.
                    if (!dataList.contains(it)) {
                        dataList.add(it)
                    }
                }
                iView!!.refreshAdapter()
                iView!!.noticeDismiss()
                // For example, 20 rows leave load-more as it was and 19 turn it off; on page 1 it
                // was already turned off above.
                if (model.data!!.list!!.size < 20) {
                    iView!!.setLoadMoreEnable(false)
                }
            } else {
                // An empty answer stops paging, and the no-data notice shows only when no rows are
                // listed at all.
                iView!!.setLoadMoreEnable(false)
                if (dataList.size == 0) {
                    iView!!.noticeShow("没有数据-_-")
                }
            }
        } else {
            // For a state other than 1, only the message is shown, and the list is left unchanged.
            iView!!.toast(model.message)
        }
    }
}
