/*
 * Draws one monitor-item row with the item name as its title, in black when isHaveData converts to
 * true and in grey otherwise.
 */
package com.fenritra.scenemanage.adapter

import android.widget.TextView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.model.MonitorItem
import com.garlerix.libutils.common.CommonUtils
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

class MonitorItemAdapter:ItemViewDelegate<MonitorItem>{
    override fun getItemViewLayoutId() = R.layout.item_select_view

    override fun isForViewType(item: MonitorItem, position: Int) = true

    override fun convert(holder: ViewHolder, monitorItem: MonitorItem, position: Int) {
        val titleTV= holder.getView(R.id.title_tv_item_select_view) as TextView
        titleTV.text=monitorItem.monitorItemName
        // Both colours are set explicitly so that a reused row never keeps the colour of the item
        // it showed before.
        if(CommonUtils.stringToBoolean(monitorItem.isHaveData)){
            titleTV.setTextColor(MyApplication.context.resources.getColor(R.color.text_black))
        }else{
            titleTV.setTextColor(MyApplication.context.resources.getColor(R.color.text_gray_normal))
        }
    }
}
