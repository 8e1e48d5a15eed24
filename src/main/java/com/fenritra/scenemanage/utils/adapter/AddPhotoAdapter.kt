/*
 * Feeds a grid of square photo thumbnails, 80dp per side, in which position 0 is kept as an add
 * tile. Each cell is a bare ImageView built in code and reused when the grid passes it back.
 */
package com.fenritra.scenemanage.utils.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.model.Photo
import com.fenritra.scenemanage.utils.imageload.MyGlideUtils
import com.garlerix.libutils.common.DensityUtils

class AddPhotoAdapter(private val context: Context, private val photoList: List<Photo>) : BaseAdapter() {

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
            // The size is set in dp converted to pixels, while the padding of 8 is in raw pixels.
            imageView.layoutParams = ViewGroup.LayoutParams(DensityUtils.dip2px(context, 80f), DensityUtils.dip2px(context, 80f))
            imageView.adjustViewBounds = false
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP//可以剪裁
            imageView.setPadding(8, 8, 8, 8)
        } else {
            imageView = convertView as ImageView
        }
        // Position 0 always shows the add icon, so the Photo at index 0 is never loaded.
        if (position == 0) {
            imageView.setImageResource(R.mipmap.picture_add)
        } else {
            val url: String
            val photo: Photo = photoList[position]
            // A non-empty brushesPath wins over copyPath; for example, a photo with both set shows
            // the brushesPath image, and one with an empty brushesPath shows copyPath.
            if (TextUtils.isEmpty(photo.brushesPath)) {
                url = photo.copyPath
            } else {
                url = photo.brushesPath
            }
            Glide.with(context)
                    .load(url)
                    .apply(MyGlideUtils.getNoneCacheOptions())
                    .into(imageView)
        }
        return imageView
    }
}
