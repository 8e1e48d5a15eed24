package com.fenritra.scenemanage.adapter

import android.widget.TextView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.model.Floor
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

/**
 * Claims every Floor item, since isForViewType always returns true. selectPosition starts at 0, so
 * the first row is highlighted until changed.
 */
class SelectFloorItem : ItemViewDelegate<Floor> {
    private var selectPosition = 0
    /**
     * Only stores the index; the list must be refreshed before the highlight moves.
     */
    fun setSelectPosition(selectPosition:Int){
        this.selectPosition = selectPosition
    }
    override fun getItemViewLayoutId(): Int {
        return R.layout.item_select_floor
    }

    override fun isForViewType(item: Floor, position: Int): Boolean {
        return true
    }

    override fun convert(holder: ViewHolder, floor: Floor, position: Int) {
        val tv = holder.getView<TextView>(R.id.name_tv_select_floor_i)
        tv.text = floor.floorName
        // Both branches set text colour and background, so a reused holder never keeps another
        // row's highlight.
        if(position == selectPosition){
            tv.setTextColor(MyApplication.getContext().resources.getColor(R.color.colorPrimary))
            tv.setBackgroundResource(R.drawable.shape_select_radio_button_check)
        }else{
            tv.setTextColor(MyApplication.getContext().resources.getColor(R.color.text_gray_normal))
            tv.setBackgroundResource(R.drawable.shape_select_radio_button)
        }
    }
}
