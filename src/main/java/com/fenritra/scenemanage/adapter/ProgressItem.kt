/*
 * Shows one construction-progress entry in a multi-type RecyclerView list. It claims only
 * Condition items whose type is "JD", and fills the item_scene_progress layout with the content,
 * the author, a shortened timestamp, a count of photo appendices and up to three thumbnails. The
 * list adapter calls isForViewType to pick this delegate, getItemViewLayoutId to inflate the row,
 * and convert on each bind.
 */
package com.fenritra.scenemanage.adapter

import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.model.Condition
import com.fenritra.scenemanage.utils.MyImageUtils
import com.fenritra.scenemanage.utils.imageload.MyGlideUtils
import com.fenritra.scenemanage.view.ExpandableTextView
import com.garlerix.libutils.common.DateUtils
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

/**
 * 施工进度-项目对应的holder
 */

class ProgressItem : ItemViewDelegate<Condition> {


    override fun isForViewType(item: Condition, position: Int): Boolean {
        return item.type == "JD"
    }

    override fun convert(holder: ViewHolder, condition: Condition, position: Int) {

        holder.getView<ExpandableTextView>(R.id.expandable_tv_scene_progress_i).text = condition.content
        holder.setText(R.id.name_tv_scene_progress_i, condition.username)
        val textView = holder.getView<TextView>(R.id.time_tv_scene_progress_i)
        // If createTime contains the string from DateUtils.getStringDate, the text after the last
        // space is shown, otherwise the text before the first space. For example, "D T" shows T
        // when it contains that string, and D when it does not. A createTime with no space shows
        // whole in both branches.
        if (condition.createTime.contains(DateUtils.getStringDate())) {
            val split = condition.createTime.split(" ").toTypedArray() //hh:mm：ss
            textView.text = split[split.size - 1]
        } else {
            val split = condition.createTime.split(" ").toTypedArray() //yyyy-MM-dd
            textView.text = split[0]
        }

        val photoAppendices = condition.appendix


        var photoNum = 0
        // appendix must be non-null here. Only files that MyImageUtils.isImage accepts and whose
        // names lack "copy" are counted.
        for (appendix in photoAppendices!!) {
            if (MyImageUtils.isImage(appendix.fileName) && !appendix.fileName.contains("copy")) {  //图片且文件名不含copy
                photoNum++
            }
        }

        // This count comes from a different pass than photoList below, so it can differ from
        // photoList.size.
        holder.setText(R.id.photo_number_tv_scene_progress_i, photoNum.toString() + "")

        val imageView0 = holder.getView<ImageView>(R.id.photo0_iv_scene_progress_i)
        val imageView1 = holder.getView<ImageView>(R.id.photo1_iv_scene_progress_i)
        val imageView2 = holder.getView<ImageView>(R.id.photo2_iv_scene_progress_i)

        val photoList = MyImageUtils.getPhotoList(condition.appendix!!)
        // Thumbnails are loaded only when at least three photos exist. With fewer, this call
        // clears all three views.
        if (photoList.size >=3) {
            Glide.with(MyApplication.context).load(photoList[0].copyPath).apply(MyGlideUtils.getOptions()).into(imageView0)
            Glide.with(MyApplication.context).load(photoList[1].copyPath).apply(MyGlideUtils.getOptions()).into(imageView1)
            Glide.with(MyApplication.context).load(photoList[2].copyPath).apply(MyGlideUtils.getOptions()).into(imageView2)
        } else {
            // Rows are recycled, so clearing keeps a previous item's thumbnails from staying
            // visible.
            Glide.with(MyApplication.context).clear(imageView0)
            Glide.with(MyApplication.context).clear(imageView1)
            Glide.with(MyApplication.context).clear(imageView2)
        }
    }

    override fun getItemViewLayoutId(): Int {
        return R.layout.item_scene_progress
    }

}
