/*
 * RecyclerView item delegate that renders a FileDynamic as a time line plus a content line
 * prefixed by a bracketed operation label. The project label is hidden on every row, and every
 * item is accepted.
 */
package com.fenritra.scenemanage.adapter

import android.view.View
import android.widget.TextView

import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.model.FileDynamic
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

class FileDynamicItem : ItemViewDelegate<FileDynamic> {
    override fun getItemViewLayoutId(): Int {
        return R.layout.item_dynamic
    }

    override fun isForViewType(item: FileDynamic, position: Int): Boolean {
        return true
    }

    override fun convert(holder: ViewHolder, dynamic: FileDynamic, position: Int) {
        holder.setText(R.id.time_tv_dynamic_i, dynamic.time)
        holder.getView<TextView>(R.id.project_tv_dynamic_i).visibility = View.GONE
        // Maps the operation code to a label (upload, copy, new folder, delete, rename, move); any
        // other code keeps the default "其它" (other). For example, type "M" with content "a.txt"
        // yields "【移动】a.txt".
        var type = "其它"
        when (dynamic.type) {
            "UP" -> type = "上传"
            "C" -> type = "复制"
            "I" -> type = "新建文件夹"
            "D" -> type = "删除"
            "U" -> type = "重命名"
            "M" -> type = "移动"
        }
        holder.setText(R.id.content_tv_dynamic_i, "【$type】" + dynamic.content)
    }
}
