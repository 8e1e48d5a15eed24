/*
 * Pairs the point-detail view, which receives one PointInfo, with a presenter that takes a Point
 * and requests its info and break records.
 */
package com.fenritra.scenemanage.module.homepage.pit.point

import com.fenritra.scenemanage.base.interfaces.IBaseListView
import com.fenritra.scenemanage.model.Point
import com.fenritra.scenemanage.model.PointInfo

class PointInfoContract {

    interface IPointInfoView: IBaseListView {
        fun initPointInfo(pointInfo:PointInfo)
    }

    interface IPointInfoPresenter{
        fun initData(point: Point)

        fun getPointInfoRequest()

        fun getBreakRecordRequest()
    }
}
