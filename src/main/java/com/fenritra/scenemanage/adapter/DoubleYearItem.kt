/*
 * Shows one DoubleYear entry. Its content goes into an ExpandableTextView, and its date text is
 * shown with a year suffix appended. isForViewType accepts every item, so all rows registered here
 * use this layout.
 */
package com.fenritra.scenemanage.adapter

import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.model.DoubleYear
import com.fenritra.scenemanage.view.ExpandableTextView
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

/**
 *  双体系
 */
class DoubleYearItem : ItemViewDelegate<DoubleYear> {
    override fun convert(holder: ViewHolder, item: DoubleYear, position: Int) {
        holder.getView<ExpandableTextView>(R.id.expandable_tv).setText(item.content)
        holder.setText(R.id.time_tv, item.date + "年")
    }

    override fun isForViewType(item: DoubleYear, position: Int): Boolean {
        return true
    }

    override fun getItemViewLayoutId(): Int {
        return R.layout.item_double_year
    }
}
