/*
 * Binds one PointData record to an `item_point_data` row in an AbsListView multi-type adapter. The
 * row shows the test time, the single and total change rounded to two decimals, and the rate. The
 * layout is shared with PointSurveyAdapter, which hides the rate column, so this delegate shows it
 * again on every bind.
 */
package com.fenritra.scenemanage.adapter

import android.view.View
import android.widget.TextView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.model.PointData
import com.zhy.adapter.abslistview.ViewHolder
import com.zhy.adapter.abslistview.base.ItemViewDelegate

class PointDataAdapter : ItemViewDelegate<PointData> {

    override fun getItemViewLayoutId(): Int {
        return R.layout.item_point_data
    }

    override fun isForViewType(item: PointData, position: Int): Boolean {
        return true
    }

    override fun convert(holder: ViewHolder, pointData: PointData, position: Int) {
        val testTimeTv = holder.getView<TextView>(R.id.test_time_tv)
        val singleChangeTv = holder.getView<TextView>(R.id.single_change_tv)
        val allChangeTv = holder.getView<TextView>(R.id.all_change_tv)
        val rateTv = holder.getView<TextView>(R.id.rate_tv)

        testTimeTv.text = pointData.testTime
        // An empty string leaves the cell blank. Any other value must parse as a double, or
        // parseDouble throws NumberFormatException. "%.2f" rounds it, so "0.456" shows as "0.46"
        // and "3" as "3.00".
        if(pointData.singleChange == ""){
            singleChangeTv.text = ""
        }else {
            val singleChange = java.lang.Double.parseDouble(pointData.singleChange)
            val keep2 = String.format("%.2f", singleChange)
            singleChangeTv.text = keep2
        }
        // Same rule for the total change: "-1.234" shows as "-1.23".
        if(pointData.totalVariation == "") {
            allChangeTv.text = ""
        }else {
            val totalVariation = java.lang.Double.parseDouble(pointData.totalVariation)
            val keep22 = String.format("%.2f", totalVariation)
            allChangeTv.text = keep22
        }
        // Forced visible because recycled rows of this shared layout may have had it hidden.
        rateTv.visibility = View.VISIBLE
        rateTv.text = pointData.rate
    }
}
