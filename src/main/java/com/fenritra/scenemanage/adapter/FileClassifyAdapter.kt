/*
 * Item delegate for a multi-type list adapter that renders each Menu as a module tile with its
 * name and an icon. isForViewType accepts every item, so when this delegate is registered alone it
 * handles all rows.
 */
package com.fenritra.scenemanage.adapter

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.model.Menu
import com.fenritra.scenemanage.utils.constants.DownloadConstants
import com.fenritra.scenemanage.utils.imageload.MyGlideUtils
import com.zhy.adapter.abslistview.ViewHolder
import com.zhy.adapter.abslistview.base.ItemViewDelegate

class FileClassifyAdapter : ItemViewDelegate<Menu> {
    override fun getItemViewLayoutId(): Int {
        return R.layout.item_scene_module
    }

    override fun isForViewType(item: Menu, position: Int): Boolean {
        return true
    }

    override fun convert(holder: ViewHolder, menu: Menu, position: Int) {
        holder.setText(R.id.text_scene_module_i, menu.name)
        val imageView = holder.getView<ImageView>(R.id.image_scene_module_i)
        // The menu's image path is relative: it is appended to DownloadConstants.API_SERVER_URL,
        // then loaded into the tile with the options from MyGlideUtils.getNoneCacheOptions.
        val imageUrl = DownloadConstants.API_SERVER_URL + menu.imageUrl
        Glide.with(MyApplication.getContext())
            .load(imageUrl)
            .apply(MyGlideUtils.getNoneCacheOptions())
            .into(imageView)
    }
}
