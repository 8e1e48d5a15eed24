/*
 * Fills one workflow row with the title, date and type name of a DoubleWork. Because isForViewType
 * always returns true, every item given to this delegate uses the item_double_work layout.
 */
package com.fenritra.scenemanage.adapter

import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.model.DoubleWork
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

/**
 * 双体系 工作流程
 */
class DoubleWorkItem : ItemViewDelegate<DoubleWork> {
    override fun convert(holder: ViewHolder, item: DoubleWork, position: Int) {
        holder.setText(R.id.title_tv, item.title)
        holder.setText(R.id.date_tv, item.date)
        holder.setText(R.id.type_tv, item.typeName)
    }

    override fun isForViewType(item: DoubleWork, position: Int): Boolean {
        return true
    }

    override fun getItemViewLayoutId(): Int {
        return R.layout.item_double_work
    }
}
