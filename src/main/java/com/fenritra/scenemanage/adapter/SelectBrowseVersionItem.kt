/*
 * Marks the Browse row at selectPosition with the primary text colour and the checked background,
 * and gives every other row the gray colour and the unchecked background. selectPosition starts at
 * 0, so the first row is selected by default.
 */
package com.fenritra.scenemanage.adapter

import android.widget.TextView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.model.Browse
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

class SelectBrowseVersionItem : ItemViewDelegate<Browse> {

    private var selectPosition = 0

    override fun getItemViewLayoutId(): Int {
        return R.layout.item_select_floor
    }

    /**
     * Only stores the index; rows change style the next time they are bound.
     */
    fun setSelectPosition(selectPosition: Int) {
        this.selectPosition = selectPosition
    }

    /**
     * Claims every Browse item, so this delegate renders the whole list.
     */
    override fun isForViewType(item: Browse, position: Int): Boolean {
        return true
    }

    override fun convert(holder: ViewHolder, browse: Browse, position: Int) {
        val name = holder.getView<TextView>(R.id.name_tv_select_floor_i)
        name.text = browse.modelName
        // Text colour and background are both set in each branch, so a recycled view never keeps
        // the previous row's selected style.
        if (position == selectPosition) {
            name.setTextColor(MyApplication.context.resources.getColor(R.color.colorPrimary))
            name.setBackgroundResource(R.drawable.shape_select_radio_button_check)
        } else {
            name.setTextColor(MyApplication.context.resources.getColor(R.color.text_gray_normal))
            name.setBackgroundResource(R.drawable.shape_select_radio_button)
        }
    }

}
