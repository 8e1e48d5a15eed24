/*
 * Loads one point's readings for a date range from the API and turns them into list rows plus
 * chart series for the view. initData must run first, because the request unwraps the stored point
 * with !!. getPointDataRequest sends startDay and endDay as formatted dates, or as empty strings
 * when they are 0. The first successful load takes its days from the response and reports them to
 * the view. Each non-empty result then replaces pointDataList, refreshes the adapter and rebuilds
 * the three chart lists.
 */
package com.fenritra.scenemanage.module.homepage.pit.point

import com.fenritra.scenemanage.base.presenter.ApiPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.Point
import com.fenritra.scenemanage.model.PointData
import com.fenritra.scenemanage.model.PointDataModel
import com.garlerix.libutils.common.DateUtils

class PointDataPresenter:ApiPresenter<PointDataContract.IPointDataView>(), PointDataContract.IPointDataPresenter {

    private var point: Point?=null

    //开始日期
    var startDay = 0
    //结束日期
    var endDay = 0

    /**
     * Cleared and refilled in place on each non-empty result, so the list object itself never
     * changes.
     */
    val pointDataList = ArrayList<PointData>()

    private var pointDatas: PointDataModel.PointDatas?=null

    var unit=""

    /**
     * These three lists run in parallel: index i in each comes from the i-th entry of
     * pointDataList (singleChange, totalVariation, testTime).
     */
    val valueList=ArrayList<Float>()
    val changeList=ArrayList<Float>()
    val dateList=ArrayList<String>()

    override fun initData(point: Point) {
        this.point=point

        // Any point type containing 轴力 gets "(kN)"; every other type gets "(mm)".
        unit = if(point.pointType.contains("轴力")) "(kN)" else "(mm)"
    }

    /**
     * 设置折线图
     */
    private fun initLineChart() {
        valueList.clear()
        changeList.clear()
        dateList.clear()

        pointDataList.forEach {
            // An empty string is charted as 0f; other non-numeric text would make toFloat throw.
            if(it.singleChange==""){
                valueList.add(0f)
            }else{
                valueList.add(it.singleChange.toFloat())
            }
            if(it.totalVariation==""){
                changeList.add(0f)
            }else{
                changeList.add(it.totalVariation.toFloat())
            }

            dateList.add(it.testTime)
        }

        // Called only after the three lists are filled, so the chart reads complete data.
        iView!!.initChart()
    }

    /**
     * 获取测点数据
     */
    override fun getPointDataRequest(){
        // 0 means no bound, and an empty string is sent in its place.
        val startTime = if(startDay!=0)  DateUtils.setDate(startDay) else ""
        val endTime = if(endDay!=0) DateUtils.setDate(endDay) else ""

        iView!!.showLoading()
        addSubscription(apiStores!!.getPointData(point!!.PRJ_POINTS_UID,point!!.JC_TYPE_UID,startTime,endTime), object :
            ApiCallback<PointDataModel>() {

            override fun onSuccess(model: PointDataModel) {
                if (model.state == 1) {
                    pointDatas=model.data

                    // An empty result leaves the previous rows and chart untouched.
                    if(pointDatas!!.list!!.size==0){
                        iView!!.toast("该时间段没有数据...")
                        return
                    }

                    if(startDay==0){
                        // Only when no start day is set yet: the dashes are stripped so the dates
                        // fit the integer fields, and endDay is overwritten too.
                        startDay=pointDatas!!.startDate.replace("-","").toInt()
                        endDay=pointDatas!!.endDate.replace("-","").toInt()

                        iView!!.initDate(DateUtils.setDate(startDay),DateUtils.setDate(endDay))
                    }

                    pointDataList.clear()
                    pointDataList.addAll(pointDatas!!.list!!)
                    iView!!.refreshAdapter()

                    initLineChart()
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
}
