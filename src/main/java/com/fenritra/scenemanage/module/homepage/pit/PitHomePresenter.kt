/*
 * Presenter for a pit home screen. It loads monitor items, daily alarm-point history and per-date
 * monitor points into shared lists that the view reads after each refreshAdapter call. endDay,
 * startDay and pointDate hold the date window as Ints. getPitDataRequest moves that window to the
 * latest returned entry, and getPitDataWithDate later reads pointDate from it.
 */
package com.fenritra.scenemanage.module.homepage.pit

import android.content.Intent

import com.fenritra.scenemanage.base.presenter.ApiPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.AlarmPointInfo
import com.fenritra.scenemanage.model.AlarmPointInfoModel
import com.fenritra.scenemanage.model.MonitorItem
import com.fenritra.scenemanage.model.MonitorItemModel
import com.fenritra.scenemanage.model.MonitorPoint
import com.fenritra.scenemanage.model.MonitorPointModel
import com.garlerix.libutils.common.DateUtils

/**
 * 矿坑
 */
class PitHomePresenter : ApiPresenter<PitHomeContract.IPitHomeView>(), PitHomeContract.IPitHomePresenter {
    /**
     * startDay is kept two weeks before endDay by formatDate, so any code that changes endDay
     * calls formatDate next.
     */
    var startDay: Int = 0
    var endDay: Int = 0
    var pointDate: Int = 0
    var imageUrl: String = ""
    var modelPath: String = ""
    /**
     * Stays true until the first successful pit-data response, so a failed first request is
     * retried with an empty query time.
     */
    var isFirst = true

    var alarmPointInfo: AlarmPointInfo? = null

    val alarmPointInfoList : MutableList<AlarmPointInfo> = mutableListOf()
    val monitorPointList : MutableList<MonitorPoint> = mutableListOf()
    val pointNumberList : MutableList<Float> = mutableListOf()
    val dateList : MutableList<String> = mutableListOf()
    val monitorItemList : MutableList<MonitorItem> = mutableListOf()

    override fun initData(intent: Intent) {
        // DateUtils.setDate is used both ways: String to Int here, and Int back to String in the
        // requests.
        endDay = DateUtils.setDate(DateUtils.getStringDate())
        formatDate()
        // pointDate starts on the same day as endDay; getPitDataWithDate queries with it.
        pointDate = endDay

        // Only the monitor-item list loads here; pit data waits for its own request call.
        getPointItemRequest()
    }

    override fun formatDate() {
        val dateBeforeTwoWeek = DateUtils.getDateBeforeTwoWeek(DateUtils.setDate(endDay))
        startDay = DateUtils.setDate(dateBeforeTwoWeek)
    }

    override fun getPitDataRequest() {
        val sDay = DateUtils.setDate(endDay)
        // The first request sends an empty query time, and later requests send endDay as text.
        val queryTime = if (isFirst) "" else sDay
        addSubscription(apiStores!!.getPitData(queryTime), object : ApiCallback<AlarmPointInfoModel>() {
            override fun onSuccess(model: AlarmPointInfoModel) {
                if (model.state == 1) {
                    if (isFirst){
                        isFirst = false
                    }
                    alarmPointInfoList.clear()
                    monitorPointList.clear()
                    pointNumberList.clear()
                    dateList.clear()
                    // The view is refreshed with the cleared lists before they are refilled below,
                    // so it drops the old rows first.
                    iView!!.refreshAdapter()

                    model.data!!.alarmPointInfoList!!.forEach { bean ->
                        alarmPointInfoList.add(bean)
                        // pointNumberList and dateList stay index-aligned with alarmPointInfoList,
                        // one entry per returned day.
                        pointNumberList.add(bean.alarmNumber.toFloat())
                        dateList.add(bean.date)
                    }

                    // The last entry of the response is taken as the current day, and its monitor
                    // points fill monitorPointList.
                    alarmPointInfo = alarmPointInfoList[alarmPointInfoList.size-1]

                    monitorPointList.addAll(alarmPointInfo!!.monitorPointList!!)

                    imageUrl = model.data!!.imageUrl
                    modelPath = model.data!!.modelPath
                    // The window re-anchors on the last entry's date: startDay moves to two weeks
                    // before it and pointDate resets to it.
                    endDay = DateUtils.setDate(alarmPointInfoList[alarmPointInfoList.size-1].date)
                    formatDate()
                    pointDate = endDay

                    iView!!.refreshAdapter()

                    iView!!.initPitData()
                } else {
                    iView!!.toast(model.message)
                }
            }

            override fun onFailure(msg: String) {
                iView!!.toast(msg)
            }

            override fun onFinish() {
                // Ends the pull-to-refresh state on both success and failure.
                iView!!.setRefreshComplete()
            }
        })
    }

    override fun getPitDataWithDate() {
        val sDay = DateUtils.setDate(pointDate)
        iView!!.showLoading()
        addSubscription(apiStores!!.getPitDataWithDate(sDay), object : ApiCallback<MonitorPointModel>() {
            override fun onSuccess(model: MonitorPointModel) {
                if (model.state == 1) {

                    monitorPointList.clear()
                    // Only the monitor points change here; the alarm history and date lists stay
                    // as they are.
                    monitorPointList.addAll(model.data!!.list!!)

                    iView!!.refreshAdapter()
                } else {
                    iView!!.toast(model.message)
                }
            }

            override fun onFailure(msg: String) {
                iView!!.toast(msg)
            }

            override fun onFinish() {
                iView!!.hideLoading()
            }
        })
    }

    override fun getPointItemRequest() {
        addSubscription(apiStores!!.getPointItem("704DBY3HR8VJDEZM6RA"), object : ApiCallback<MonitorItemModel>() {
            override fun onSuccess(model: MonitorItemModel) {
                if (model.state == 1) {
                    monitorItemList.clear()
                    // An empty result still clears monitorItemList, so the old items are dropped
                    // either way.
                    if (!model.data!!.list!!.isEmpty()){
                        monitorItemList.addAll(model.data!!.list!!)
                    }
                } else {
                    iView!!.toast(model.message)
                }
            }

            override fun onFailure(msg: String) {
                iView!!.toast(msg)
            }

            override fun onFinish() {
            }
        })
    }

}
