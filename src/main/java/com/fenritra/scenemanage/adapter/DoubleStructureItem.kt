/*
 * Fills one staff row with the job name, user name, phone and work unit of a DoubleStructure.
 * isForViewType returns true for every item, so this delegate renders every row it is registered
 * for.
 */
package com.fenritra.scenemanage.adapter

import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.model.DoubleStructure
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

/**
 *  双体系 人员构成
 */
class DoubleStructureItem : ItemViewDelegate<DoubleStructure> {
    override fun convert(holder: ViewHolder, item: DoubleStructure, position: Int) {
        holder.setText(R.id.job_tv, item.jobName)
        holder.setText(R.id.user_name_tv, item.userName)
        holder.setText(R.id.phone_tv, item.phone)
        holder.setText(R.id.unit_tv, item.workUint)
    }

    override fun isForViewType(item: DoubleStructure, position: Int): Boolean {
        return true
    }

    override fun getItemViewLayoutId(): Int {
        return R.layout.item_double_structure
    }
}
