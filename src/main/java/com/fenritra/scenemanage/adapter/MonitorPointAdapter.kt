/*
 * Fills one row of the shared monitor-list layout from a MonitorPoint, writing six string fields
 * into the number cell and value cells 1 to 6. Each convert call builds fresh LinearLayout params
 * whose weights set the column widths. value5 is hidden, value6 is always red, and the other cells
 * are black.
 */
package com.fenritra.scenemanage.adapter

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.model.MonitorPoint
import com.zhy.adapter.abslistview.ViewHolder
import com.zhy.adapter.abslistview.base.ItemViewDelegate

class MonitorPointAdapter:ItemViewDelegate<MonitorPoint>{
    override fun getItemViewLayoutId() = R.layout.item_monitor_list_data

    override fun isForViewType(item: MonitorPoint, position: Int) =true

    override fun convert(holder: ViewHolder, monitorPoint: MonitorPoint, position: Int) {
        // The constructor weight 17 is replaced on the next line, so only the assigned weight
        // counts; every params object below follows the same pattern.
        val weight5= LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,17f)
        weight5.weight=5f

        val weight3= LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,17f)
        weight3.weight=3f

        val weight2= LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,17f)
        weight2.weight=2f

        val weight5_5= LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,17f)
        weight5_5.weight=5.5f
        val weight4= LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,17f)
        weight4.weight=4f
        // The visible weights are 5, 4, 3, 4, 3 and 5.5 for number, value1 to value4 and value6,
        // totalling 24.5, so numberTV gets 5/24.5, about 20% of the row. value5's weight of 2
        // drops out because that cell is GONE.
        val numberTV = holder.getView<TextView>(R.id.number_tv_monitor_item_i)
        numberTV.layoutParams=weight5
        numberTV.text=monitorPoint.monitorContent
        numberTV.setTextColor(MyApplication.context.resources.getColor(R.color.text_black))
        val value1TV = holder.getView<TextView>(R.id.value1_tv_monitor_item_i)
        // weight4 is given to value1TV and value3TV, and weight3 to value2TV and value4TV, so each
        // pair gets the same width.
        value1TV.layoutParams=weight4
        value1TV.text=monitorPoint.singleChangeNumber
        value1TV.setTextColor(MyApplication.context.resources.getColor(R.color.text_black))
        val value2TV = holder.getView<TextView>(R.id.value2_tv_monitor_item_i)
        value2TV.layoutParams=weight3
        value2TV.text=monitorPoint.singleChangeValue
        value2TV.setTextColor(MyApplication.context.resources.getColor(R.color.text_black))
        val value3TV = holder.getView<TextView>(R.id.value3_tv_monitor_item_i)
        value3TV.layoutParams=weight4
        value3TV.text=monitorPoint.accumulateNumber
        value3TV.setTextColor(MyApplication.context.resources.getColor(R.color.text_black))
        val value4TV = holder.getView<TextView>(R.id.value4_tv_monitor_item_i)
        value4TV.layoutParams=weight3
        value4TV.text=monitorPoint.accumulateValue
        value4TV.setTextColor(MyApplication.context.resources.getColor(R.color.text_black))
        val value5TV = holder.getView<TextView>(R.id.value5_tv_monitor_item_i)
        value5TV.layoutParams=weight2
        value5TV.text=monitorPoint.rateAlarm
        value5TV.setTextColor(MyApplication.context.resources.getColor(R.color.text_black))
        // value5 receives text and colour but is hidden, so rateAlarm is never shown, and nothing
        // in convert makes it visible again.
        value5TV.visibility=View.GONE
        val value6TV = holder.getView<TextView>(R.id.value6_tv_monitor_item_i)
        value6TV.layoutParams=weight5_5
        value6TV.text=monitorPoint.changeAlarm
        value6TV.setTextColor(Color.RED)

    }
}
