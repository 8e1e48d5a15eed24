/*
 * Binds a Material record into a row showing name and model, quantity with unit, user name,
 * creation time, an optional warning label and a first-photo thumbnail. The warning label is shown
 * when either the construction check or the supervision check is enabled, has a non-empty result,
 * and that result converts to false through CommonUtils.stringToBoolean.
 */
package com.fenritra.scenemanage.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.model.Material
import com.fenritra.scenemanage.utils.MyImageUtils
import com.fenritra.scenemanage.utils.imageload.MyGlideUtils
import com.garlerix.libutils.common.CommonUtils
import com.garlerix.libutils.common.DateUtils
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

class MaterialItem : ItemViewDelegate<Material> {
    override fun getItemViewLayoutId(): Int {
        return R.layout.item_scene_material
    }

    override fun isForViewType(item: Material, position: Int): Boolean {
        return true
    }

    override fun convert(holder: ViewHolder, material: Material, position: Int) {
        // For example, name "Cement" and model "P42" give "Cement(P42)".
        holder.setText(R.id.title_tv_scene_i, material.materialname + "(" + material.model + ")")
        // Number and unit are joined with no space, so "10" and "t" give "10t".
        holder.setText(R.id.content_tv_scene_i, material.number + material.unit)
        holder.setText(R.id.username_tv_scene_i, material.username)

        //检验信息 （施工方，监理方）
        val stateTv = holder.getView<TextView>(R.id.state_tv_scene_i)
        var show =
            (CommonUtils.stringToBoolean(material.constructCheck)
                    && !TextUtils.isEmpty(material.constructResult)
                    && !CommonUtils.stringToBoolean(material.constructResult))
        // A failed supervision check forces show to true; otherwise the construction outcome
        // stands, so the two checks are combined with OR.
        show = if ((CommonUtils.stringToBoolean(material.supervisionCheck) && !TextUtils.isEmpty(
                material.supervisionResult
            ) && !CommonUtils.stringToBoolean(material.supervisionResult))) {
            true
        } else {
            show
        }
        if (show) {
            stateTv.visibility = View.VISIBLE
        } else {
            stateTv.visibility = View.GONE
        }
        val time = holder.getView<TextView>(R.id.time_tv_scene_i)
        // If createTime contains today's string from DateUtils.getStringDate, only the text after
        // the last space (the time part) is shown; otherwise only the text before the first space
        // is shown. For "D T", the row shows "T" when D is today and "D" otherwise.
        if (material.createTime.contains(DateUtils.getStringDate())) {
            time.text = material.createTime.split(" ")[material.createTime.split(" ").size - 1]
        } else {
            time.text = material.createTime.split(" ")[0]
        }

        val photoIv = holder.getView<ImageView>(R.id.photo_iv_scene_i)
        // As in the log rows, appendix must be non-null; only the first photo is loaded, and the
        // view is hidden when the list is empty so recycled rows stay correct.
        val list = MyImageUtils.getPhotoList(material.appendix!!)
        if (!list.isEmpty()) {
            Glide.with(AppManager.getAppManager().currentActivity()).load(list[0].copyPath)
                .apply(MyGlideUtils.getOptions()).into(photoIv)
            photoIv.visibility = View.VISIBLE
        } else {
            photoIv.visibility = View.GONE
        }
    }
}
