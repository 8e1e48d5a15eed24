/*
 * Binds a Change record into the shared item_common_content row of a RecyclerView multi-type
 * adapter, and claims every item as its view type. convert fills in reason, user name and date,
 * writes the amount with a 元 suffix beside a fixed amount icon, and shows the first attached photo
 * through Glide, or hides the photo view when there is none.
 */
package com.fenritra.scenemanage.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.model.Change
import com.fenritra.scenemanage.utils.MyImageUtils
import com.fenritra.scenemanage.utils.imageload.MyGlideUtils
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

class ChangeItem : ItemViewDelegate<Change> {

    override fun isForViewType(item: Change, position: Int): Boolean {
        return true
    }

    override fun getItemViewLayoutId(): Int {
        return R.layout.item_common_content
    }

    override fun convert(holder: ViewHolder, change: Change, position: Int) {
        //标题 发起人 时间

        holder.setText(R.id.title_tv_scene_i, change.reason)
        holder.setText(R.id.username_tv_scene_i, change.username)
        holder.setText(R.id.time_tv_scene_i, change.date)
        // The label gets 变更 for type BG and 签证 for any other type, then is set GONE, so it never
        // shows in this row.
        val stateTv = holder.getView<TextView>(R.id.type_tv_scene_i)
        if (change.type == "BG") {
            stateTv.text = "变更"
        } else stateTv.text = "签证"
        stateTv.visibility = View.GONE

        val model = holder.getView<TextView>(R.id.other_tv_scene_i)
        val add = holder.getView<ImageView>(R.id.other_iv_scene_i)
        // A null or empty amount is replaced with "0" on the Change object itself, so the row
        // reads 0元 and later readers of change.amount also get "0".
        if (TextUtils.isEmpty(change.amount)) change.amount = "0"
        model.text = change.amount + "元"
        add.setImageResource(R.mipmap.change_amount)


        model.visibility = View.VISIBLE
        add.visibility = View.VISIBLE


        val photo = holder.getView<ImageView>(R.id.photo_iv_scene_i)
        // appendix must be non-null here, since !! throws otherwise. Only the first parsed photo's
        // copyPath is loaded, and visibility is set in both branches because rows are recycled.
        val urls = MyImageUtils.getPhotoList(change.appendix!!)
        if (urls.isNotEmpty()) {
            Glide.with(AppManager.getAppManager().currentActivity())
                    .load(urls[0].copyPath)
                    .apply(MyGlideUtils.getOptions())
                    .into(photo)
            photo.visibility = View.VISIBLE
        } else {
            photo.visibility = View.GONE
        }
    }
}
