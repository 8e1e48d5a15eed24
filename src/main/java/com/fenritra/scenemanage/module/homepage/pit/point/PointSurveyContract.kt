/*
 * Declares the two sides of the survey screen for one point. The presenter is handed the point
 * through initData, requests its survey data, and then drives the view through initDate, setSurvey
 * and refreshAdapter.
 */
package com.fenritra.scenemanage.module.homepage.pit.point

import com.fenritra.scenemanage.base.interfaces.IBaseView
import com.fenritra.scenemanage.model.Point
import com.fenritra.scenemanage.model.SurveyData

class PointSurveyContract {

    interface IPointSurveyView : IBaseView {
        /**
         * 显示查询的时间段
         */
        fun initDate(startDate: String?, endDate: String?)

        /**
         * Redraws the list from data the presenter already holds; it carries no data of its own.
         */
        fun refreshAdapter()

        /**
         * 显示测斜数据(图表与测量时间)，列表不为空
         */
        fun setSurvey(surveyDataList: MutableList<SurveyData>?)
    }

    /**
     * initData should run before getSurveyDataRequest, so the request has a point.
     */
    interface IPointSurveyPresenter {
        fun initData(point: Point)

        fun getSurveyDataRequest()
    }
}
