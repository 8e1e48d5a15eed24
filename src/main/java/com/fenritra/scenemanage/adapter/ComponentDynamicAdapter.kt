/*
 * Binds a ComponentDynamic into the item_component_dynamic row of a ListView-style adapter. It
 * claims every item and copies number, state and time straight into three text views.
 */
package com.fenritra.scenemanage.adapter

import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.model.ComponentDynamic
import com.zhy.adapter.abslistview.ViewHolder
import com.zhy.adapter.abslistview.base.ItemViewDelegate

class ComponentDynamicAdapter : ItemViewDelegate<ComponentDynamic> {
    override fun isForViewType(item: ComponentDynamic, position: Int): Boolean {
        return true
    }

    override fun getItemViewLayoutId(): Int {
        return R.layout.item_component_dynamic
    }

    override fun convert(holder: ViewHolder, dynamic: ComponentDynamic, position: Int) {

        holder.setText(R.id.number_tv, dynamic.number)
        holder.setText(R.id.state_tv, dynamic.state)
        holder.setText(R.id.time_tv, dynamic.time)
    }
}
