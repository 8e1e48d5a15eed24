/*
 * Binds one Acceptance into the shared item_common_content row of a multi-type RecyclerView
 * adapter. It accepts every item, so it is the only view type wherever it is registered. Content,
 * unit project and date fill the text fields, and the type label is shown with typeName. The
 * appendix is parsed into a photo list whose first entry, if there is one, becomes the thumbnail.
 */
package com.fenritra.scenemanage.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.model.Acceptance
import com.fenritra.scenemanage.utils.MyImageUtils
import com.fenritra.scenemanage.utils.imageload.MyGlideUtils
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

class AcceptanceItem : ItemViewDelegate<Acceptance> {
    override fun getItemViewLayoutId(): Int {
        return R.layout.item_common_content
    }

    override fun isForViewType(item: Acceptance, position: Int): Boolean {
        return true
    }

    override fun convert(holder: ViewHolder, acceptance: Acceptance, position: Int) {
        holder.setText(R.id.title_tv_scene_i, acceptance.content)
        holder.setText(R.id.username_tv_scene_i, acceptance.unitProject)
        holder.setText(R.id.time_tv_scene_i, acceptance.date)
        val typeTv = holder.getView<TextView>(R.id.type_tv_scene_i)
        typeTv.text = acceptance.typeName
        typeTv.visibility = View.VISIBLE
        val photoIv = holder.getView<ImageView>(R.id.photo_iv_scene_i)
        // appendix must be non-null here, and only the first photo's copyPath is loaded, so a list
        // of three photos still shows one thumbnail.
        val photoList = MyImageUtils.getPhotoList(acceptance.appendix!!)
        if (photoList.isNotEmpty()) {
            Glide.with(AppManager.getAppManager().currentActivity()!!)
                    .load(photoList[0].copyPath)
                    .apply(MyGlideUtils.getOptions())
                    .into(photoIv)
            photoIv.visibility = View.VISIBLE
        } else {
            photoIv.visibility = View.GONE
        }
    }
}
