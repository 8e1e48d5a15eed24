/*
 * Fills a ListView-style row, using the abslistview ViewHolder rather than the RecyclerView one,
 * with a BreakRecord's break date, repair date and reason. It accepts every item, so it is the
 * single view type wherever it is registered.
 */
package com.fenritra.scenemanage.adapter

import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.model.BreakRecord
import com.zhy.adapter.abslistview.ViewHolder
import com.zhy.adapter.abslistview.base.ItemViewDelegate

class BreakRecordAdapter : ItemViewDelegate<BreakRecord> {
    override fun getItemViewLayoutId(): Int {
        return R.layout.item_break_record
    }

    override fun isForViewType(item: BreakRecord, position: Int): Boolean {
        return true
    }

    override fun convert(holder: ViewHolder, breakRecord: BreakRecord, position: Int) {
        holder.setText(R.id.break_date_tv_break_record_i, breakRecord.breakDate)
        holder.setText(R.id.repair_date_tv_break_record_i, breakRecord.repairDate)
        holder.setText(R.id.break_reason_tv_break_record_i, breakRecord.breakReason)
    }
}
