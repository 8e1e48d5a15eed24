/*
 * Binds a SceneCheck to the shared content row: its text fields, a type label, a status badge and
 * the first attached photo. Rows are recycled, so every branch sets visibility explicitly rather
 * than relying on the layout default.
 */
package com.fenritra.scenemanage.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.model.SceneCheck
import com.fenritra.scenemanage.utils.MyImageUtils
import com.fenritra.scenemanage.utils.imageload.MyGlideUtils
import com.garlerix.libutils.common.CommonUtils
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

/**
 * 现场检查
 */
class SceneCheckItem : ItemViewDelegate<SceneCheck> {
    override fun getItemViewLayoutId(): Int {
        return R.layout.item_common_content
    }

    override fun isForViewType(item: SceneCheck, position: Int): Boolean {
        return true
    }

    override fun convert(holder: ViewHolder, sceneCheck: SceneCheck, position: Int) {
        holder.setText(R.id.title_tv_scene_i, sceneCheck.checkContent)
        holder.setText(R.id.username_tv_scene_i, sceneCheck.username)
        holder.setText(R.id.time_tv_scene_i, sceneCheck.checkDate)

        val tvType = holder.getView<TextView>(R.id.type_tv_scene_i)
        tvType.text=sceneCheck.checkTypeName
        tvType.visibility=View.VISIBLE


        val tvState = holder.getView<TextView>(R.id.state_tv_scene_i)
        // The badge appears only when isReform converts to true. Then state picks between
        // "rectified" with the close colour and "awaiting rectification" with the new colour.
        if (CommonUtils.stringToBoolean(sceneCheck.isReform)){

            if(CommonUtils.stringToBoolean(sceneCheck.state)){
                tvState.text="已整改"
                tvState.setBackgroundColor(MyApplication.getContext().resources.getColor(R.color.state_close))
            }else{
                tvState.text="待整改"
                tvState.setBackgroundColor(MyApplication.getContext().resources.getColor(R.color.state_new))
            }

            tvState.visibility = View.VISIBLE

        }else{
            // This hides a badge left over from a recycled row.
            tvState.visibility = View.GONE
        }


        //现场图片
        val ivPhoto = holder.getView<ImageView>(R.id.photo_iv_scene_i)

        // appendix must not be null, since !! throws; only the first photo in the parsed list is
        // loaded.
        val list = MyImageUtils.getPhotoList(sceneCheck.appendix!!)

        if (list.isNotEmpty()) {
            // The load is tied to the activity that AppManager reports as current, not to the
            // application context used in SceneContentItem.
            Glide.with(AppManager.getAppManager().currentActivity())
                    .load(list!![0].copyPath)
                    .apply(MyGlideUtils.getOptions())
                    .into(ivPhoto)
            ivPhoto.visibility = View.VISIBLE
        } else {
            ivPhoto.visibility = View.GONE
        }
    }
}
