/*
 * Binds SceneContent entries from many modules to the shared content row. isForViewType declines
 * only entries of the site working-condition module with type JD. convert has two modes. Notice
 * entries collapse the row to the notice text. All other entries show a title, user, a shortened
 * date, a type label built from module and type codes, a state badge, a remark and the first
 * photo.
 */
package com.fenritra.scenemanage.adapter

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.model.SceneContent
import com.fenritra.scenemanage.utils.MyImageUtils
import com.fenritra.scenemanage.utils.imageload.MyGlideUtils
import com.garlerix.libutils.common.DateUtils
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

/**
 * 现场信息
 */
class SceneContentItem : ItemViewDelegate<SceneContent> {
    override fun getItemViewLayoutId(): Int {
        return R.layout.item_common_content
    }

    override fun isForViewType(item: SceneContent, position: Int): Boolean {
        // This is true unless both checks fail. For example, module 现场工况 with type AQ gives true,
        // and module 现场工况 with type JD gives false.
        return if (item.module != "现场工况" || item.type != "JD") {
            true
        } else {
            false
        }
    }

    override fun convert(holder: ViewHolder, sceneContent: SceneContent, position: Int) {
        val ivPhoto = holder.getView<ImageView>(R.id.photo_iv_scene_i)
        //标题
        val tvTitle = holder.getView<TextView>(R.id.title_tv_scene_i)
        //用户
        val tvUserName = holder.getView<TextView>(R.id.username_tv_scene_i)
        //日期
        val tvDate = holder.getView<TextView>(R.id.time_tv_scene_i)
        //类型
        val tvType = holder.getView<TextView>(R.id.type_tv_scene_i)
        //状态
        val tvState = holder.getView<TextView>(R.id.state_tv_scene_i)
        //公告
        val tvNotice = holder.getView<TextView>(R.id.notice_tv_scene_i)
        //图片
        val rlPhoto = holder.getView<RelativeLayout>(R.id.photo_rl_scene_i)
        //标题布局
        val rlTitle = holder.getView<RelativeLayout>(R.id.title_rl_scene_i)

        //工况备注图片
        val ivOther = holder.getView<ImageView>(R.id.other_iv_scene_i)
        //工况备注
        val tvOther = holder.getView<TextView>(R.id.other_tv_scene_i)

        // Notice rows hide every other part and blank the username, so no content from a recycled
        // row shows through.
        if (sceneContent.type == "notice") {
            ivPhoto.visibility = View.GONE
            tvUserName.text = ""
            tvDate.visibility = View.GONE
            tvType.visibility = View.GONE
            tvState.visibility = View.GONE
            rlPhoto.visibility = View.GONE
            rlTitle.visibility = View.GONE
            ivOther.visibility = View.GONE
            tvOther.visibility = View.GONE
            tvNotice.visibility = View.VISIBLE
        } else {
            // These views are made visible again because the notice branch may have hidden them on
            // a recycled row. The photo, type, state and remark views get their visibility further
            // down.
            tvNotice.visibility = View.GONE
            rlPhoto.visibility = View.VISIBLE
            rlTitle.visibility = View.VISIBLE
            tvDate.visibility = View.VISIBLE



            tvTitle.text = sceneContent.title
            tvUserName.text = sceneContent.username

            //日期
            if (sceneContent.createTime.contains(DateUtils.getStringDate())) {
                val strings = sceneContent.createTime.split(" ".toRegex()).toTypedArray()
                tvDate.text = strings[strings.size - 1]
            } else {
                val strings = sceneContent.createTime.split(" ".toRegex()).toTypedArray()
                tvDate.text = strings[0]
            }

            // The label stays empty when type is null or no module and code pair matches, but it
            // is still made visible below.
            var type = ""

            if(sceneContent.type !=null){
                // Most modules map to a fixed label, while 变更签证, 工程验收, 现场工况 and 项目日志 branch on the
                // type code. Under 项目日志, any code other than SG or JL becomes the builder's daily
                // report. Under 现场工况, JDN maps to the progress label, while JD never reaches
                // convert because isForViewType rejects it.
                when (sceneContent.module) {
                    "变更管理" -> type = "变更管理"
                    "变更签证" -> when (sceneContent.type) {
                        "QZ" -> type = "签证管理"
                        "BG" -> type = "变更管理"
                    }
                    "工程验收" -> when (sceneContent.type) {
                        "FB" -> type = "分部工程验收"
                        "YB" -> type = "隐蔽工程验收"
                        "JG" -> type = "竣工总验收"
                        "ZX" -> type = "专项工程验收"
                    }
                    "现场工况" -> when (sceneContent.type) {
                        "AQ" -> type = "安全工况"
                        "ZL" -> type = "质量工况"
                        "JDN" -> type = "进度工况"
                        "WM" -> type = "文明工况"
                    }
                    "现场检查" -> type = "现场检查"
                    "签证管理" -> type = "签证管理"
                    "设备材料" -> type = "设备材料"
                    "问题讨论" -> type = "问题讨论"
                    "项目日志" -> when (sceneContent.type) {
                        "SG" -> type = "施工日志"
                        "JL" -> type = "监理日志"
                        else -> type = "建设方日报"
                    }
                }
            }


            tvType.text = type
            tvType.visibility = View.VISIBLE


            if (sceneContent.state != null) {

                // For working conditions, the state text is shown as is. A state containing 新工况
                // (new) gets the new colour, one containing 关闭 (closed) gets the close colour, and
                // anything else gets the in-process colour.
                if (sceneContent.module == "现场工况") { //现场工况

                    when {
                        sceneContent.state!!.contains("新工况") -> tvState.setBackgroundColor(MyApplication.getContext().resources.getColor(R.color.state_new))
                        sceneContent.state!!.contains("关闭") -> tvState.setBackgroundColor(MyApplication.getContext().resources.getColor(R.color.state_close))
                        else -> tvState.setBackgroundColor(MyApplication.getContext().resources.getColor(R.color.state_process))
                    }
                    tvState.text = sceneContent.state
                    tvState.visibility = View.VISIBLE
                } else if (sceneContent.module == "问题讨论") { //问题讨论

                    // For discussions, only the state "-1" gets a badge, shown as closed; every
                    // other state hides it.
                    if (sceneContent.state == "-1") {
                        tvState.text = "已关闭"
                        tvState.setBackgroundColor(MyApplication.getContext().resources.getColor(R.color.state_close))
                        tvState.visibility = View.VISIBLE
                    } else {
                        tvState.visibility = View.GONE
                    }
                } else {
                    tvState.visibility = View.GONE
                }

            } else {
                tvState.visibility = View.GONE
            }

            //工况类型需要显示备注
            if (sceneContent.module == "现场工况" && sceneContent.type?:"" != "JD" || sceneContent.module == "问题讨论") {
                ivOther.visibility = View.VISIBLE
                tvOther.visibility = View.VISIBLE
                tvOther.text = sceneContent.comment
            } else {
                ivOther.visibility = View.GONE
                tvOther.visibility = View.GONE
            }


            // appendix must not be null, since !! throws; only the first parsed photo is shown.
            val list = MyImageUtils.getPhotoList(sceneContent.appendix!!)

            if (list.isNotEmpty()) {

                // Glide is bound to the application context here, so the load is not tied to an
                // activity lifecycle.
                Glide.with(MyApplication.getContext())
                        .load((list!![0]).copyPath)
                        .apply(MyGlideUtils.getOptions())
                        .into(ivPhoto)
                ivPhoto.visibility = View.VISIBLE
            } else {
                ivPhoto.visibility = View.GONE
            }
        }
    }
}
