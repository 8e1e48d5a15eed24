/*
 * Binds one Deal into a row of the item_condition_process layout. convert fills the time, name,
 * state and content text and colours the state by dealType. Only the row at position 0 is
 * highlighted. It then sizes and fills a ShowPhotoView with the deal's appendix, using the
 * activity that AppManager reports as current.
 */
package com.fenritra.scenemanage.adapter

import android.widget.TextView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.model.Deal
import com.fenritra.scenemanage.view.ShowPhotoView
import com.garlerix.libutils.common.DensityUtils
import com.garlerix.libutils.common.ScreenUtils
import com.zhy.adapter.abslistview.ViewHolder
import com.zhy.adapter.abslistview.base.ItemViewDelegate

class MatterDealProcessAdapter : ItemViewDelegate<Deal> {

    private var size: Int = 0

    override fun convert(holder: ViewHolder, deal: Deal, position: Int) {
        deal.apply {
            val processTv = holder.getView<TextView>(R.id.process_tv_condition_process_i)
            val nameTv = holder.getView<TextView>(R.id.name_tv_condition_process_i)
            val contentTv = holder.getView<TextView>(R.id.content_tv_condition_process_i)
            val stateTv = holder.getView<TextView>(R.id.state_tv_condition_process_i)
            val timeTv = holder.getView<TextView>(R.id.time_tv_condition_process_i)
            val showPhotoView = holder.getView<ShowPhotoView>(R.id.show_photo_condition_process_i)
            timeTv.text = createTime
            nameTv.text = username
            contentTv.text = content
            // The state label is the literal prefix "已" joined to dealType, so a dealType of "关闭"
            // shows as "已关闭".
            stateTv.text = "已" + dealType

            // Only the exact value "关闭" gets the closed colour; any other dealType gets the
            // new-state colour.
            if (dealType == "关闭") {
                stateTv.setTextColor(MyApplication.getContext().resources.getColor(R.color.state_close))
            } else {
                stateTv.setTextColor(MyApplication.getContext().resources.getColor(R.color.state_new))
            }

            // The first row gets the in-progress dot and accent text, and every later row gets the
            // plain dot and gray text. Both branches set all three views, so a reused row drops
            // the other style.
            when (position) {
                0 -> {
                    processTv.setBackgroundResource(R.drawable.shape_dot_state_doing)
                    nameTv.setTextColor(MyApplication.getContext().resources.getColor(R.color.colorAccent))
                    contentTv.setTextColor(MyApplication.getContext().resources.getColor(R.color.colorAccent))
                }

                else -> {
                    processTv.setBackgroundResource(R.drawable.shape_dot_normal)
                    nameTv.setTextColor(MyApplication.getContext().resources.getColor(R.color.text_gray_normal))
                    contentTv.setTextColor(MyApplication.getContext().resources.getColor(R.color.text_gray_normal))
                }
            }

            showPhotoView.paddingValue = DensityUtils.dip2px(MyApplication.getContext(), 8f)
            // The photo area is the screen width minus 48dp in pixels: if 48dp converts to 144 px
            // on a 1080 px screen, the width is 936 px.
            showPhotoView.viewWidth = ScreenUtils.getScreenWidth(MyApplication.getContext()) - DensityUtils.dip2px(MyApplication.getContext(), 48f)
            val currentActivity = AppManager.getAppManager().currentActivity()
            // appendix must be non-null here, or the !! throws before the content text below is
            // set.
            showPhotoView.initView(currentActivity, appendix!!)

            // This replaces the content set above. Reply and completion deals show content alone.
            // Other types show dealTypeDescribe and add a newline and content only when content is
            // non-empty, so "X" with empty content shows "X" and with "abc" shows "X\nabc".
            when (dealType) {
                "回复", "完成" -> {
                    contentTv.text = content
                }
                else -> {
                    when (content.length) {
                        0 -> {
                            contentTv.text = dealTypeDescribe
                        }
                        else -> {
                            contentTv.text = dealTypeDescribe + "\n" + content
                        }
                    }
                }
            }

        }

    }

    fun setList(size: Int) {
        this.size = size
    }

    override fun getItemViewLayoutId(): Int {
        return R.layout.item_condition_process
    }

    override fun isForViewType(item: Deal, position: Int): Boolean {
        return true
    }

}
