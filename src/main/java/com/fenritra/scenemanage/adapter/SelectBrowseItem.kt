/*
 * Colours a Browse name orange when its position equals selectPosition and white otherwise, for
 * every item in the list. selectPosition starts at 1, so the second row is highlighted until the
 * caller sets another value.
 */
package com.fenritra.scenemanage.adapter

import android.graphics.Color
import android.widget.TextView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.model.Browse
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

class SelectBrowseItem : ItemViewDelegate<Browse> {

    private var selectPosition = 1

    override fun getItemViewLayoutId(): Int {
        return R.layout.item_browse
    }

    /**
     * Only stores the index; rows are recoloured the next time they are bound.
     */
    fun setSelectPosition(selectPosition: Int) {
        this.selectPosition = selectPosition
    }

    /**
     * Returning true claims every Browse item for this single layout.
     */
    override fun isForViewType(item: Browse, position: Int): Boolean {
        return true
    }

    override fun convert(holder: ViewHolder, browse: Browse, position: Int) {
        val name = holder.getView<TextView>(R.id.name_tv_browse_i)
        name.text = browse.modelName
        if (position == selectPosition) {
            name.setTextColor(MyApplication.context.resources.getColor(R.color.orange))
        } else {
            name.setTextColor(Color.WHITE)
        }
    }

}
