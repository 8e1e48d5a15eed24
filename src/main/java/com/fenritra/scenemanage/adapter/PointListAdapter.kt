/*
 * Binds an alarm Point to an `item_alarm_point_data` row in a RecyclerView multi-type adapter. It
 * fills the number, point type and alarm type, all in red. The value and day-count columns are
 * hidden on every bind. The delegate claims every Point at any position.
 */
package com.fenritra.scenemanage.adapter

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.model.Point
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

class PointListAdapter : ItemViewDelegate<Point> {

    override fun getItemViewLayoutId(): Int {
        return R.layout.item_alarm_point_data
    }

    override fun isForViewType(item: Point, position: Int): Boolean {
        return true
    }

    override fun convert(holder: ViewHolder, point: Point, position: Int) {
        val numberTv = holder.getView<TextView>(R.id.number_tv_alarm_point_i)
        numberTv.text = point.number
        // Each of the three text columns is coloured red on every bind, so no row in this list
        // ever shows the layout's default colour.
        numberTv.setTextColor(Color.RED)

        val pointTypeTv = holder.getView<TextView>(R.id.point_type_tv_alarm_point_i)
        pointTypeTv.text = point.pointType
        pointTypeTv.setTextColor(Color.RED)

        val alarmTypeTv = holder.getView<TextView>(R.id.alarm_type_tv_alarm_point_i)
        alarmTypeTv.text = point.alarmType
        alarmTypeTv.setTextColor(Color.RED)

        val valueTv = holder.getView<TextView>(R.id.value_tv_alarm_point_i)
        val dayNumberTv = holder.getView<TextView>(R.id.day_number_tv_alarm_point_i)
        // Both columns are hidden on every bind, so this list never shows a value or a day count.
        valueTv.visibility = View.GONE
        dayNumberTv.visibility = View.GONE
    }
}
