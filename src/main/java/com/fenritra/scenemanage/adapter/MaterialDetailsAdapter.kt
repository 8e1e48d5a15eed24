/*
 * Binds a list of ready-made strings into item_textview rows, one string per row, through the
 * CommonAdapter base.
 */
package com.fenritra.scenemanage.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.fenritra.scenemanage.R
import com.zhy.adapter.abslistview.CommonAdapter
import com.zhy.adapter.abslistview.ViewHolder

/**
 * 设备材料详情：每行显示一条"名称：值"文字
 */
class MaterialDetailsAdapter(context: Context, contentList: List<String>) :
    CommonAdapter<String>(context, R.layout.item_textview, contentList) {

    /**
     * CommonAdapter calls this for each shown row. position is unused because content is already
     * that row's string.
     */
    override fun convert(holder: ViewHolder, content: String, position: Int) {
        // item_textview keeps its text views hidden until one is used.
        val contentTv = holder.getView<TextView>(R.id.content_tv_item_text_view)
        contentTv.text = content
        contentTv.visibility = View.VISIBLE
    }
}
