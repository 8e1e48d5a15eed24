/*
 * Binds one Process record into a list row: it fills name, content, time and state text,
 * highlights only the row at position 0, and picks a state color by substring match. It then hands
 * the record's attachments to a ShowPhotoView sized from the screen width. isForViewType accepts
 * every item. Colors are read through the application context, while the photo view is initialised
 * with the activity from AppManager.
 */
package com.fenritra.scenemanage.adapter

import android.widget.TextView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.model.Process
import com.fenritra.scenemanage.view.ShowPhotoView
import com.garlerix.libutils.common.DensityUtils
import com.garlerix.libutils.common.ScreenUtils
import com.zhy.adapter.abslistview.ViewHolder
import com.zhy.adapter.abslistview.base.ItemViewDelegate

/**
 * Description: 现场处理情况
 */
class ConditionProcessItem : ItemViewDelegate<Process> {
    private var size: Int = 0

    override fun getItemViewLayoutId(): Int {
        return R.layout.item_condition_process
    }

    override fun isForViewType(item: Process, position: Int): Boolean {
        return true
    }

    override fun convert(holder: ViewHolder, process: Process, position: Int) {
        val processTV = holder.getView<TextView>(R.id.process_tv_condition_process_i)
        val nameTV = holder.getView<TextView>(R.id.name_tv_condition_process_i)
        val contentTV = holder.getView<TextView>(R.id.content_tv_condition_process_i)
        val stateTV = holder.getView<TextView>(R.id.state_tv_condition_process_i)
        val timeTV = holder.getView<TextView>(R.id.time_tv_condition_process_i)
        val showPhotoView = holder.getView<ShowPhotoView>(R.id.show_photo_condition_process_i)

        nameTV.text = process.username
        contentTV.text = process.content
        timeTV.text = process.time
        // Position 0 gets the doing dot and accent-colored text, and every later position gets the
        // normal dot and gray text, so only the top row stands out.
        if (position == 0) {
            processTV.setBackgroundResource(R.drawable.shape_dot_state_doing)
            nameTV.setTextColor(MyApplication.getContext().resources.getColor(R.color.colorAccent))
            contentTV.setTextColor(MyApplication.getContext().resources.getColor(R.color.colorAccent))
        } else {
            processTV.setBackgroundResource(R.drawable.shape_dot_normal)
            nameTV.setTextColor(MyApplication.getContext().resources.getColor(R.color.text_gray_normal))
            contentTV.setTextColor(MyApplication.getContext().resources.getColor(R.color.text_gray_normal))
        }
        stateTV.text = process.state
        // The checks run in order. A state containing the first marker also replaces the content
        // text set above with a fixed message. The second marker gets the close color, and
        // anything else, including an empty state, gets the process color.
        if (process.state.contains("新工况")) {
            contentTV.text = "新工况发布。"
            stateTV.setTextColor(MyApplication.getContext().resources.getColor(R.color.state_new))
        } else if (process.state.contains("关闭")) {
            stateTV.setTextColor(MyApplication.getContext().resources.getColor(R.color.state_close))
        } else {
            stateTV.setTextColor(MyApplication.getContext().resources.getColor(R.color.state_process))
        }

        val padding = DensityUtils.dip2px(MyApplication.getContext(), 8f)
        showPhotoView.paddingValue = padding
        // The width left for photos is the screen width minus 48dp; for example, a 1080px screen
        // where 48dp converts to 144px leaves 936px.
        showPhotoView.viewWidth = ScreenUtils.getScreenWidth(MyApplication.getContext()) - DensityUtils.dip2px(MyApplication.getContext(), 48f)
        // paddingValue and viewWidth are set before initView; appendix must be non-null, or the !!
        // throws.
        showPhotoView.initView(AppManager.getAppManager().currentActivity(), process.appendix!!)
    }

    fun setList(size: Int) {
        this.size = size
    }
}
