/*
 * Binds a ComponentDate into the item_component_date row of a ListView-style adapter. It claims
 * every item and copies the date type, the expected date and the actual date into three text
 * views.
 */
package com.fenritra.scenemanage.adapter

import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.model.ComponentDate
import com.zhy.adapter.abslistview.ViewHolder
import com.zhy.adapter.abslistview.base.ItemViewDelegate

class ComponentDateAdapter : ItemViewDelegate<ComponentDate> {

    override fun isForViewType(item: ComponentDate, position: Int): Boolean {
        return true
    }

    override fun getItemViewLayoutId(): Int {
        return R.layout.item_component_date
    }

    override fun convert(holder: ViewHolder, componentDate: ComponentDate, position: Int) {
        holder.setText(R.id.date_type_tv, componentDate.dateType)
        holder.setText(R.id.expect_date_tv, componentDate.expectDate)
        holder.setText(R.id.reality_date_tv, componentDate.realityDate)
    }
}
