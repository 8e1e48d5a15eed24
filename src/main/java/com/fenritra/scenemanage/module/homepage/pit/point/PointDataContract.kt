/*
 * Pairs the point data page's view, which sets a date range, a chart and a list, with a presenter
 * given a Point that requests its data.
 */
package com.fenritra.scenemanage.module.homepage.pit.point

import com.fenritra.scenemanage.base.interfaces.IBaseView
import com.fenritra.scenemanage.model.Point

class PointDataContract {

    interface IPointDataView : IBaseView {
        fun initDate(startDate: String, endDate: String)

        fun initChart()

        fun refreshAdapter()
    }

    interface IPointDataPresenter {
        fun initData(point: Point)

        fun getPointDataRequest()
    }
}
