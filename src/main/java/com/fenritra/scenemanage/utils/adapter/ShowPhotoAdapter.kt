/*
 * Feeds a grid of square cells for photos and other attachments, each a bare ImageView built in
 * code and reused when the grid hands it back. Images load through Glide from photoPath, or from
 * the name MyImageUtils.addCompressName builds from it when UserConstants.isMobileNetworkCopyPhoto
 * is set. Other files get a type icon instead. The caller sets width and paddingValue, which
 * decide the size of each cell.
 */
package com.fenritra.scenemanage.utils.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.model.Photo
import com.fenritra.scenemanage.utils.MyImageUtils
import com.fenritra.scenemanage.utils.constants.UserConstants
import com.fenritra.scenemanage.utils.imageload.MyGlideUtils
import com.garlerix.libutils.common.FileUtils

class ShowPhotoAdapter(private val context: Context, private val photoList: List<Photo>) : BaseAdapter() {
    /**
     * Subtracted from a third of width to give the side of each cell in pixels.
     */
    var paddingValue: Int = 0
    /**
     * The total width in pixels that the cells are sized from. It is read only when a new
     * ImageView is made, so it must be set before the grid first draws, because cells built while
     * it is 0 keep that size.
     */
    var width: Int = 0
    var numColumns = 3

    override fun getCount(): Int {
        return photoList.size
    }

    override fun getItem(position: Int): Any {
        return photoList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, viewGroup: ViewGroup): View {
        val imageView: ImageView
        if (convertView == null) {
            imageView = ImageView(context)
            // For example, width 1080 and paddingValue 10 give 1080 / 3 - 10 = 350 px per side.
            imageView.layoutParams = ViewGroup.LayoutParams(width / 3 - paddingValue, width / 3 - paddingValue) //设置ImageView对象布局
            imageView.adjustViewBounds = true//设置边界对齐
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP//可以剪裁
        } else {
            imageView = convertView as ImageView
        }
        val photo = photoList[position]
        if (MyImageUtils.isImage(photo.photoName)) {
            // The flag is read on every bind, so a change to it affects only cells drawn after the
            // change.
            if (UserConstants.isMobileNetworkCopyPhoto) {
                Glide.with(MyApplication.context)
                        .load(MyImageUtils.addCompressName(photo.photoPath))
                        .apply(MyGlideUtils.getOptions())
                        .into(imageView)
            } else {
                Glide.with(MyApplication.context)
                        .load(photo.photoPath)
                        .apply(MyGlideUtils.getOptions())
                        .into(imageView)
            }
        } else {
            // Non-images get a type icon by substring match on the extension, and unknown types
            // fall back to scene_other rather than a generic file icon.
            val ext = FileUtils.getExtName(photo.photoName)
            if (ext.contains("txt")) {
                imageView.setImageResource(R.mipmap.file_txt)
            } else if (ext.contains("doc")) {
                imageView.setImageResource(R.mipmap.file_word)
            } else if (ext.contains("ppt")) {
                imageView.setImageResource(R.mipmap.file_ppt)
            } else if (ext.contains("xls")) {
                imageView.setImageResource(R.mipmap.file_excel)
            } else if (ext.contains("pdf")) {
                imageView.setImageResource(R.mipmap.file_pdf)
            } else if (ext.contains("rar")) {
                imageView.setImageResource(R.mipmap.file_rar1)
            } else {
                imageView.setImageResource(R.mipmap.scene_other)
            }
        }
        return imageView
    }

}
