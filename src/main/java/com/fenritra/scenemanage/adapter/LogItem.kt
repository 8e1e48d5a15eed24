/*
 * Binds a Log entry into a shared content row: user name, date, a type badge, a title and, when
 * the attachments parse into photos, the first one as a thumbnail. The type code chooses both the
 * title field and the badge. "SG" uses production, "JL" uses work, and every other code is treated
 * as a builder-side log that uses title. The view icon appears only in that last group, and only
 * when see is "0".
 */
package com.fenritra.scenemanage.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.model.Log
import com.fenritra.scenemanage.utils.MyImageUtils
import com.fenritra.scenemanage.utils.imageload.MyGlideUtils
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

class LogItem : ItemViewDelegate<Log> {
    override fun getItemViewLayoutId(): Int {
        return R.layout.item_common_content
    }

    override fun isForViewType(item: Log, position: Int): Boolean {
        return true
    }

    override fun convert(holder: ViewHolder, log: Log, position: Int) {
        holder.setText(R.id.username_tv_scene_i, log.username)
        holder.setText(R.id.time_tv_scene_i, log.date)
        val typeTv = holder.getView<TextView>(R.id.type_tv_scene_i)
        val seeIv = holder.getView<ImageView>(R.id.see_iv_scene_i)
        when (log.type) {
            "SG" -> {              //施工日志
                holder.setText(R.id.title_tv_scene_i, log.production)
                typeTv.text = "施工"
                seeIv.visibility = View.GONE
            }
            "JL" -> {              //监理日志
                holder.setText(R.id.title_tv_scene_i, log.work)
                typeTv.text = "监理"
                seeIv.visibility = View.GONE
            }
            else -> {              //建设日志
                typeTv.text = "建设方"
                // Both branches set the same title and differ only in the icon's visibility. Each
                // branch sets that visibility explicitly, so a recycled row never keeps a stale
                // icon.
                if (log.see == "0") {  //查看
                    seeIv.visibility = View.VISIBLE
                    holder.setText(R.id.title_tv_scene_i, log.title)
                } else {            //编辑
                    seeIv.visibility = View.GONE
                    holder.setText(R.id.title_tv_scene_i, log.title)
                }
            }
        }
        // The badge is made visible for every log type.
        typeTv.visibility = View.VISIBLE

        val photoIv = holder.getView<ImageView>(R.id.photo_iv_scene_i)
        // appendix must be non-null or !! throws; only the first parsed photo's copyPath is
        // loaded, with the current activity from AppManager as Glide's context.
        val list = MyImageUtils.getPhotoList(log.appendix!!)
        if (!list.isEmpty()) {
            Glide.with(AppManager.getAppManager().currentActivity()).load(list[0].copyPath)
                .apply(MyGlideUtils.getOptions()).into(photoIv)
            photoIv.visibility = View.VISIBLE
        } else {
            // Hiding the view when there are no photos keeps a recycled row from showing an
            // earlier entry's thumbnail.
            photoIv.visibility = View.GONE
        }
    }
}
