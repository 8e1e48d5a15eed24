/*
 * Binds one Topic into the item_common_content layout for a multi-type RecyclerView adapter, and
 * isForViewType accepts every item. It fills in the title, user name and a shortened creation
 * time. It always shows the comment count and icon, shows a closed badge only when the state is
 * "-1", and loads the first attached photo.
 */
package com.fenritra.scenemanage.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.model.Topic
import com.fenritra.scenemanage.utils.MyImageUtils
import com.fenritra.scenemanage.utils.imageload.MyGlideUtils
import com.garlerix.libutils.common.DateUtils
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

// 场景详情
class TopicItem : ItemViewDelegate<Topic> {
    override fun getItemViewLayoutId(): Int {
        return R.layout.item_common_content
    }

    override fun isForViewType(item: Topic, position: Int): Boolean {
        return true
    }

    override fun convert(holder: ViewHolder, topic: Topic, position: Int) {
        // 标题
        holder.setText(R.id.title_tv_scene_i, topic.title)
        // 用户名
        holder.setText(R.id.username_tv_scene_i, topic.username)
        // 时间
        val time = holder.getView<TextView>(R.id.time_tv_scene_i)
        // When createTime contains today's date string, only the part after the last space is
        // shown. Otherwise only the part before the first space is shown.
        if (topic.createTime.contains(DateUtils.getStringDate())) {
            time.text = topic.createTime.split(" ").last()
        } else {
            time.text = topic.createTime.split(" ")[0]
        }
        // 评论
        holder.getView<ImageView>(R.id.other_iv_scene_i).visibility = View.VISIBLE
        // 评论数
        val ivComment = holder.getView<TextView>(R.id.other_tv_scene_i)
        ivComment.text = topic.comment
        ivComment.visibility = View.VISIBLE
        // 状态
        val istie = holder.getView<TextView>(R.id.state_tv_scene_i)
        // Any other state hides the badge, which is needed because a recycled row may still show
        // it from an earlier topic.
        if (topic.state == "-1") {
            istie.text = "已关闭"
            istie.setBackgroundColor(
                MyApplication.getContext().resources.getColor(R.color.state_close)
            )
            istie.visibility = View.VISIBLE
        } else {
            istie.visibility = View.GONE
        }
        // 图片
        val ivPhoto = holder.getView<ImageView>(R.id.photo_iv_scene_i)
        // The appendix must be non-null. If no photo is parsed from it, the image is hidden so a
        // recycled row does not keep an old picture. Glide is tied to the current activity from
        // AppManager.
        val list = MyImageUtils.getPhotoList(topic.appendix!!)
        if (list.isNotEmpty()) {
            Glide.with(AppManager.getAppManager().currentActivity())
                .load(list[0].copyPath)
                .apply(MyGlideUtils.getOptions())
                .into(ivPhoto)
            ivPhoto.visibility = View.VISIBLE
        } else {
            ivPhoto.visibility = View.GONE
        }
    }

}
