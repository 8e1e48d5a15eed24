/*
 * Acts as one view type of a multi-type list and claims only SceneContent whose module and type
 * equal the two fixed strings. convert fills in the content text, the user name and a shortened
 * creation time. It then counts the image appendices and shows up to three thumbnails. It needs a
 * non-null appendix list on every item it claims.
 */
package com.fenritra.scenemanage.adapter

import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.model.SceneContent
import com.fenritra.scenemanage.utils.MyImageUtils
import com.fenritra.scenemanage.utils.imageload.MyGlideUtils
import com.fenritra.scenemanage.view.ExpandableTextView
import com.garlerix.libutils.common.DateUtils
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

class SceneProgressItem : ItemViewDelegate<SceneContent> {
    override fun getItemViewLayoutId(): Int {
        return R.layout.item_scene_progress
    }

    override fun isForViewType(item: SceneContent, position: Int): Boolean {
        return item.module == "现场工况" && item.type == "JD"
    }

    override fun convert(holder: ViewHolder, sceneContent: SceneContent, position: Int) {
        val expandableTextView = holder.getView<ExpandableTextView>(R.id.expandable_tv_scene_progress_i)
        expandableTextView.setText(sceneContent.content)
        holder.setText(R.id.name_tv_scene_progress_i, sceneContent.username)

        val time = holder.getView<TextView>(R.id.time_tv_scene_progress_i)
        // For a createTime made of a date and a time separated by a space, an entry from today
        // shows only the last part (the time). Any other entry shows only the first part (the
        // date). "Today" is judged by DateUtils.getStringDate().
        if (sceneContent.createTime.contains(DateUtils.getStringDate())) {
            time.text = sceneContent.createTime.split(" ")[sceneContent.createTime.split(" ").size - 1]
        } else {
            time.text = sceneContent.createTime.split(" ")[0]
        }

        // The count includes only attachments that MyImageUtils.isImage accepts and whose file
        // name does not contain "copy". For example, three images plus one name containing "copy"
        // shows 3.
        var photoNumber = 0
        for (appendix in sceneContent.appendix!!) {
            if (MyImageUtils.isImage(appendix.fileName) && !appendix.fileName.contains("copy")) {
                photoNumber++
            }
        }
        holder.setText(R.id.photo_number_tv_scene_progress_i, "" + photoNumber)

        val photo0IV = holder.getView<ImageView>(R.id.photo0_iv_scene_progress_i)
        val photo1IV = holder.getView<ImageView>(R.id.photo1_iv_scene_progress_i)
        val photo2IV = holder.getView<ImageView>(R.id.photo2_iv_scene_progress_i)

        // The thumbnails come from getPhotoList, not from the count above, so the two numbers may
        // differ.
        val photoList = MyImageUtils.getPhotoList(sceneContent.appendix!!)
        // Thumbnails load only with three or more photos. With fewer, the three image
        // views are cleared.
        if (photoList.size >= 3) {
            // Each slot loads the copyPath of the photo at the same index, using the shared Glide
            // options.
            Glide.with(MyApplication.context)
                    .load(photoList[0].copyPath)
                    .apply(MyGlideUtils.getOptions())
                    .into(photo0IV)
            Glide.with(MyApplication.context)
                    .load(photoList[1].copyPath)
                    .apply(MyGlideUtils.getOptions())
                    .into(photo1IV)
            Glide.with(MyApplication.context)
                    .load(photoList[2].copyPath)
                    .apply(MyGlideUtils.getOptions())
                    .into(photo2IV)
        } else {
            // Clearing the views stops a recycled row from showing another item's images or
            // receiving a late load.
            Glide.with(MyApplication.context).clear(photo0IV)
            Glide.with(MyApplication.context).clear(photo1IV)
            Glide.with(MyApplication.context).clear(photo2IV)
        }
    }

}
