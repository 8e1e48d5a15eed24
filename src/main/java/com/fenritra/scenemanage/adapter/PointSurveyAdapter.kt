/*
 * Binds SurveyData to the same `item_point_data` row that PointDataAdapter uses, reusing its
 * columns. Depth goes in the time column, the first value in the single-change column and the last
 * value in the total-change column. Both values are rounded to two decimals. The rate column is
 * hidden.
 */
package com.fenritra.scenemanage.adapter

import android.view.View
import android.widget.TextView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.model.SurveyData
import com.zhy.adapter.abslistview.ViewHolder
import com.zhy.adapter.abslistview.base.ItemViewDelegate

class PointSurveyAdapter : ItemViewDelegate<SurveyData> {

    override fun getItemViewLayoutId(): Int {
        return R.layout.item_point_data
    }

    override fun isForViewType(item: SurveyData, position: Int): Boolean {
        return true
    }

    override fun convert(holder: ViewHolder, surveyData: SurveyData, position: Int) {
        val deepTv = holder.getView<TextView>(R.id.test_time_tv)
        val firstValueTv = holder.getView<TextView>(R.id.single_change_tv)
        val lastValueTv = holder.getView<TextView>(R.id.all_change_tv)
        val rateTv = holder.getView<TextView>(R.id.rate_tv)

        deepTv.text = surveyData.deep
        // An empty value leaves the cell blank. Otherwise it must parse as a double, so "12.3"
        // shows as "12.30". Non-numeric text makes parseDouble throw NumberFormatException.
        if(surveyData.firstValue == ""){
            firstValueTv.text = ""
        }else {
            val firstValue = java.lang.Double.parseDouble(surveyData.firstValue)
            val keep2 = String.format("%.2f", firstValue)
            firstValueTv.text = keep2
        }
        if(surveyData.lastValue == "") {
            lastValueTv.text = ""
        }else {
            val lastValue = java.lang.Double.parseDouble(surveyData.lastValue)
            val keep22 = String.format("%.2f", lastValue)
            lastValueTv.text = keep22
        }
        // Hidden explicitly because PointDataAdapter shows this column in the same layout.
        rateTv.visibility = View.GONE
    }
}
