/*
 * Binds every Dynamic record to the item_dynamic row, since isForViewType accepts all items. Each
 * row shows the project name, the message time, a bracketed source label followed by either the
 * title or the content, and a marker icon driven by status.
 */
package com.fenritra.scenemanage.adapter

import android.view.View
import android.widget.ImageView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.model.Dynamic
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

class DynamicItem : ItemViewDelegate<Dynamic> {
    override fun getItemViewLayoutId(): Int {
        return R.layout.item_dynamic
    }

    override fun isForViewType(item: Dynamic, position: Int): Boolean {
        return true
    }

    override fun convert(holder: ViewHolder, dynamic: Dynamic, position: Int) {
        holder.setText(R.id.project_tv_dynamic_i, dynamic.projectName)
        holder.setText(R.id.time_tv_dynamic_i, dynamic.messageTime)
        // Unknown or null sources map to "其它". For example, source "WT" with content "x" shows
        // "【问题讨论】x", while "TZ", "GG" and "HY" show the title instead of the content.
        val str = when (dynamic.messageSource) {
            "MXPL" -> "模型浏览评论"
            "WT" -> "问题讨论"
            "TZ" -> "通知"
            "HY" -> "会议"
            "GK" -> "现场工况"
            "GG" -> "公告"
            else -> "其它"
        }
        if (dynamic.messageSource == "TZ" || dynamic.messageSource == "GG" || dynamic.messageSource == "HY") {
            holder.setText(R.id.content_tv_dynamic_i, "【" + str + "】" + dynamic.messageTitle)
        } else {
            holder.setText(R.id.content_tv_dynamic_i, "【" + str + "】" + dynamic.messageContent)
        }
        val seeIv = holder.getView<ImageView>(R.id.see_iv_dynamic_i)
        // The icon shows only when status is exactly "0"; null or any other value hides it, and
        // both branches are set because holders are recycled.
        if (dynamic.status == "0") {
            seeIv.visibility = View.VISIBLE
        } else {
            seeIv.visibility = View.GONE
        }
    }
}
