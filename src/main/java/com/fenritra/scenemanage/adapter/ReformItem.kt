/*
 * Fills one item_reform row from a Reform, prefixing number and receiving unit with labels and
 * shortening createTime to just the time for today's records or just the date otherwise.
 */
package com.fenritra.scenemanage.adapter

import android.widget.TextView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.model.Reform
import com.garlerix.libutils.common.DateUtils
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

class ReformItem : ItemViewDelegate<Reform> {
    override fun getItemViewLayoutId(): Int {
        return R.layout.item_reform
    }

    /**
     * Matches every item and position, so all Reform rows use this layout.
     */
    override fun isForViewType(item: Reform, position: Int): Boolean {
        return true
    }

    override fun convert(holder: ViewHolder, reform: Reform, position: Int) {
        holder.setText(R.id.number_tv_reform_i,"整改单编号："+reform.number)
        holder.setText(R.id.receiver_tv_reform_i,"接收单位："+reform.receiveUnit)
        holder.setText(R.id.username_tv_reform_i,reform.username)
        holder.setText(R.id.type_tv_reform_i,reform.reformType)
        val timeTv = holder.getView<TextView>(R.id.time_tv_reform_i)
        // Created today: show only the time part; otherwise show only the date part
        if(reform.createTime.contains(DateUtils.getStringDate())){
            // Takes the last space-separated piece; a value with no space is shown whole.
            timeTv.text = reform.createTime.split(" ")[reform.createTime.split(" ").size-1]
        }else{
            timeTv.text = reform.createTime.split(" ")[0]
        }

    }

}
