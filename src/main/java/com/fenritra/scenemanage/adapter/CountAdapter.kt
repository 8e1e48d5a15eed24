/*
 * Binds one row of a monitoring table, given as a list of strings, into a list item. Entries zero
 * to five fill six text cells, and the seventh cell is hidden. Backgrounds alternate by position,
 * and row 0 is drawn in black as a header while later rows use gray. isForViewType accepts every
 * item.
 */
package com.fenritra.scenemanage.adapter

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.fenritra.scenemanage.R
import com.zhy.adapter.abslistview.ViewHolder
import com.zhy.adapter.abslistview.base.ItemViewDelegate

class CountAdapter : ItemViewDelegate<List<String>> {

    override fun getItemViewLayoutId(): Int {
        return R.layout.item_monitor_list_data
    }

    override fun isForViewType(item: List<String>, position: Int): Boolean {
        return true
    }

    override fun convert(holder: ViewHolder, stringList: List<String>, position: Int) {
        val monitorLy = holder.getView<LinearLayout>(R.id.monitor_ly_monitor_i)
        // Even positions are white and odd ones blue, giving striped rows: 0 white, 1 blue, 2
        // white.
        if (position % 2 == 0) {
            monitorLy.setBackgroundColor(Color.WHITE)
        } else {
            monitorLy.setBackgroundResource(R.color.pit_table_blue)
        }
        // With zero width and weight 1 on every cell, the six visible cells split the row width
        // equally.
        val params = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 17f)
        params.weight = 1f

        //编号
        val numberTV = holder.getView<TextView>(R.id.number_tv_monitor_item_i)
        numberTV.layoutParams = params
        // The list must hold at least six entries, because indices 0 to 5 are read without checks
        // and a shorter list throws.
        numberTV.text = stringList[0]
        val value1TV = holder.getView<TextView>(R.id.value1_tv_monitor_item_i)
        value1TV.layoutParams = params
        value1TV.text = stringList[1]
        val value2TV = holder.getView<TextView>(R.id.value2_tv_monitor_item_i)
        value2TV.layoutParams = params
        value2TV.text = stringList[2]
        val value3TV = holder.getView<TextView>(R.id.value3_tv_monitor_item_i)
        value3TV.layoutParams = params
        value3TV.text = stringList[3]
        val value4TV = holder.getView<TextView>(R.id.value4_tv_monitor_item_i)
        value4TV.layoutParams = params
        value4TV.text = stringList[4]
        val value5TV = holder.getView<TextView>(R.id.value5_tv_monitor_item_i)
        value5TV.layoutParams = params
        value5TV.text = stringList[5]
        // 第六列不显示
        val value6TV = holder.getView<TextView>(R.id.value6_tv_monitor_item_i)
        // This cell is hidden on every row but still receives a text color below.
        value6TV.visibility = View.GONE

        // Position 0 is treated as the header row and gets black text; all other rows share one
        // mid gray.
        if (position == 0) {
            numberTV.setTextColor(Color.BLACK)
            value1TV.setTextColor(Color.BLACK)
            value2TV.setTextColor(Color.BLACK)
            value3TV.setTextColor(Color.BLACK)
            value4TV.setTextColor(Color.BLACK)
            value5TV.setTextColor(Color.BLACK)
            value6TV.setTextColor(Color.BLACK)
        } else {
            val color = Color.rgb(0x77, 0x77, 0x77)
            numberTV.setTextColor(color)
            value1TV.setTextColor(color)
            value2TV.setTextColor(color)
            value3TV.setTextColor(color)
            value4TV.setTextColor(color)
            value5TV.setTextColor(color)
            value6TV.setTextColor(color)
        }
    }
}
