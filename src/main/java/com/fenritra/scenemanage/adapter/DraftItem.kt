/*
 * Binds SceneContent records to the item_common_content row as one delegate of a multi-type
 * RecyclerView adapter. It declines only items whose module is "现场工况" and whose type is "JD", and
 * takes every other item. convert either collapses the row to a notice-only layout, or fills in
 * the time, user and project and a type label derived from module and type.
 */
package com.fenritra.scenemanage.adapter

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.model.SceneContent
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

class DraftItem : ItemViewDelegate<SceneContent> {
    override fun getItemViewLayoutId(): Int {
        return R.layout.item_common_content
    }

    override fun isForViewType(item: SceneContent, position: Int): Boolean {
        return item.module != "现场工况" || item.type != "JD"
    }

    override fun convert(holder: ViewHolder, sceneContent: SceneContent, position: Int) {
        val photoIv = holder.getView<ImageView>(R.id.photo_iv_scene_i)
        val createTimeTv = holder.getView<TextView>(R.id.title_tv_scene_i)
        val usernameTv = holder.getView<TextView>(R.id.username_tv_scene_i)
        val projectNameTv = holder.getView<TextView>(R.id.time_tv_scene_i)
        val typeTv = holder.getView<TextView>(R.id.type_tv_scene_i)
        val stateTv = holder.getView<TextView>(R.id.state_tv_scene_i)
        val noticeTv = holder.getView<TextView>(R.id.notice_tv_scene_i)
        val photoRl = holder.getView<RelativeLayout>(R.id.photo_rl_scene_i)
        val titleRl = holder.getView<RelativeLayout>(R.id.title_rl_scene_i)
        // Notice rows hide everything but noticeTv and return early, so the time and project text
        // keep whatever a recycled holder last showed; only usernameTv is cleared.
        if (sceneContent.type == "notice") {
            photoIv.visibility = View.GONE
            usernameTv.text = ""
            projectNameTv.visibility = View.GONE
            typeTv.visibility = View.GONE
            stateTv.visibility = View.GONE
            photoRl.visibility = View.GONE
            titleRl.visibility = View.GONE
            noticeTv.visibility = View.VISIBLE
            return
        } else {
            // Restores the views that a notice row bound earlier to this holder may have hidden;
            // typeTv is made visible at the end instead.
            noticeTv.visibility = View.GONE
            photoRl.visibility = View.VISIBLE
            titleRl.visibility = View.VISIBLE
            photoIv.visibility = View.VISIBLE
            stateTv.visibility = View.VISIBLE
        }
        projectNameTv.visibility = View.VISIBLE
        createTimeTv.text = sceneContent.createTime
        usernameTv.text = sceneContent.username
        projectNameTv.text = sceneContent.projectName
        var typeStr = ""
        // A null type leaves the label empty, even for modules whose label ignores type, and
        // modules not listed also give an empty label. For example, module "项目日志" with type "SG"
        // gives "施工日志", while any type other than "JL" or "SG" falls to "建设方日报".
        if (sceneContent.type != null) {
            when (sceneContent.module) {
                "设备材料" -> typeStr = "设备材料"
                "问题讨论" -> typeStr = "问题讨论"
                "签证管理" -> typeStr = "签证管理"
                "项目日志" -> typeStr = when (sceneContent.type) {
                    "JL" -> "监理日志"
                    "SG" -> "施工日志"
                    else -> "建设方日报"
                }
                "变更管理" -> typeStr = "变更管理"
                "现场检查" -> typeStr = "现场检查"
                "现场工况" -> typeStr = when (sceneContent.type) {
                    "AQ" -> "安全工况"
                    "ZL" -> "质量工况"
                    "WM" -> "文明工况"
                    else -> ""
                }
                "变更签证" -> typeStr = when (sceneContent.type) {
                    "QZ" -> "签证管理"
                    "BG" -> "变更管理"
                    else -> ""
                }
                "工程验收" -> typeStr = when (sceneContent.type) {
                    "YB" -> "隐蔽工程验收"
                    "JG" -> "竣工总验收"
                    "FB" -> "分部工程验收"
                    "ZX" -> "专项工程验收"
                    else -> ""
                }
            }
        }
        typeTv.text = typeStr
        typeTv.visibility = View.VISIBLE
    }
}
