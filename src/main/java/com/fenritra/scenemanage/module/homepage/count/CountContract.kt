/*
 * Declares both sides of the statistics screen. The presenter fetches counts and three trend
 * series, and rebuilds pie data from a type or a state string. The view receives pie slices as
 * XCL-Charts PieData lists and trends as lists of float lists, and it stops the refresh animation
 * when told to.
 */
package com.fenritra.scenemanage.module.homepage.count

import android.content.Intent
import com.fenritra.scenemanage.base.interfaces.IBaseView
import java.util.LinkedList
import org.xclcharts.chart.PieData

/**
 * 工况统计合约类
 */
class CountContract {

    interface CountView : IBaseView {

        //刷新工况统计列表
        fun refreshAdapter()

        //加载任务状态饼状图
        fun setStateChartView(statePieData: LinkedList<PieData>)
        //加载巡检状态饼状图
        fun setTypeChartView(typePieData: LinkedList<PieData>)
        //加载问题发布趋势
        fun setStateTrendView(mStateTrendList: List<List<Float>>)
        //加载巡检发布趋势
        fun setCountTrendView(mCountTrendList: List<List<Float>>)
        //加载发布趋势
        fun setPublishTrendView(mPublishTrendList: List<List<Float>>)
        //刷新动画
        fun setRefreshComplete()

    }

    interface CountPresenter {
        fun initData(intent: Intent)
        fun getCountRequest()
        fun getStateTrendRequest()
        fun getCountTrendRequest()
        fun getPublishTrendRequest()
        /**
         * The parameter names are crossed: setStatePieData takes "type" and setTypePieData takes
         * "state".
         */
        fun setStatePieData(type: String)
        fun setTypePieData(state: String)
    }
}
