/*
 * Loads one point's survey data for a date range and pushes it to the view. The range is held as
 * integer days, with 0 meaning unset, and is sent as formatted strings that stay empty when unset.
 * On the first successful load the server's own range is adopted and shown. Every non-empty result
 * then replaces surveyDataList in place, and the view refreshes its list and charts.
 */
package com.fenritra.scenemanage.module.homepage.pit.point

import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.base.presenter.ApiPresenter
import com.fenritra.scenemanage.model.Point
import com.fenritra.scenemanage.model.SurveyData
import com.fenritra.scenemanage.model.SurveyDataModel
import com.garlerix.libutils.common.DateUtils

class PointSurveyPresenter : ApiPresenter<PointSurveyContract.IPointSurveyView>(), PointSurveyContract.IPointSurveyPresenter {

    private var point : Point? = null
    /**
     * Shared with the fragment's adapter, so it is never reassigned.
     */
    var surveyDataList  = mutableListOf<SurveyData>()

    override fun initData(point: Point) {
        this.point = point
    }

    /**
     * Hold the dialog's joined-digit day numbers; both stay 0 until the first response or a pick
     * sets them.
     */
    var startDay = 0
    var endDay = 0

    override fun getSurveyDataRequest() {
        var startDate = ""
        var endDate = ""

        if (startDay != 0){
            startDate = DateUtils.setDate(startDay)
        }
        if (endDay != 0){
            endDate = DateUtils.setDate(endDay)
        }

        // Uses point with !!, so initData must have run first.
        addSubscription(
                getApiStores()!!.getSurveyPointData(point!!.PRJ_POINTS_UID, startDate, endDate),
                object : ApiCallback<SurveyDataModel>(){
                    override fun onSuccess(model: SurveyDataModel) {
                        when(model.state) {
                            1 ->{
                               val data = model.data!!
                               val list = data.list!!
                               // An empty result only shows a toast and returns, leaving the
                               // previous list, charts and range untouched.
                               if (list.isEmpty()){
                                    iView!!.toast("该时间段没有数据...")
                                   return
                               }
                                // startDay 0 marks the first load: the dashes are stripped from
                                // the server's dates so they compare with dialog picks, and the
                                // labels show them.
                                if (startDay == 0){
                                   startDay = data.startDate!!.replace("-","").toInt()
                                   endDay = data.endDate!!.replace("-","").toInt()

                                   // 显示时间
                                   iView!!.initDate(DateUtils.setDate(startDay), DateUtils.setDate(endDay))
                               }

                                // 显示数据
                                surveyDataList.clear()
                                surveyDataList.addAll(list)
                                iView!!.refreshAdapter()

                                iView!!.setSurvey(surveyDataList)
                            }
                            else -> iView!!.toast(model.message)
                        }
                    }

                    override fun onFailure(msg: String) {
                        iView!!.toast(msg)
                    }

                    override fun onFinish() {
                        iView!!.hideLoading()
                    }
                }

        )
    }
}
