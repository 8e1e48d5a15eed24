/*
 * Binds each Panorama into the item_version_change layout, showing only its panoramaName.
 * isForViewType accepts every item, so this delegate claims any Panorama it is offered.
 */
package com.fenritra.scenemanage.adapter

import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.model.Panorama
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

// 版本变更
class VersionChangeItem : ItemViewDelegate<Panorama> {
    override fun getItemViewLayoutId(): Int {
        return R.layout.item_version_change
    }

    override fun isForViewType(item: Panorama, position: Int): Boolean {
        return true
    }

    override fun convert(holder: ViewHolder, panorama: Panorama, position: Int) {
        holder.setText(R.id.name_tv_version_change_i, panorama.panoramaName)
    }

}
