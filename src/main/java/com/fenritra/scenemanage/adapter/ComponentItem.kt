/*
 * Binds a Component into the item_component row of a RecyclerView adapter for every item. It shows
 * the number and name, then either the delay value alone or the start and end dates.
 */
package com.fenritra.scenemanage.adapter

import android.view.View
import android.widget.TextView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.model.Component
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

class ComponentItem : ItemViewDelegate<Component> {


  override fun isForViewType(item: Component, position: Int) = true

  override fun getItemViewLayoutId() = R.layout.item_component

  override fun convert(holder: ViewHolder, component: Component, position: Int) {
    holder.setText(R.id.number_tv, component.number)
    holder.setText(R.id.name_tv, component.name)

    val startTv = holder.getView<TextView>(R.id.start_date_tv)
    val endTv = holder.getView<TextView>(R.id.end_date_tv)

    endTv.text = component.endDate
    // If delayDay is non-empty, for example "3", the start view shows "3" and the end view is
    // hidden. Otherwise the start view shows startDate and the end view shows endDate, visible
    // again.
    if (component.delayDay.length > 0)
      startTv.text = component.delayDay
    else startTv.text = component.startDate

    if (component.delayDay.isNotEmpty()) endTv.visibility = View.GONE else endTv.visibility =
      View.VISIBLE

  }

}
