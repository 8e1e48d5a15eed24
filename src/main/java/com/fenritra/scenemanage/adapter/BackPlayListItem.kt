/*
 * Binds one cloud or local recording segment from the video SDK into a playback list row: start
 * time and date, duration text and a cover image. A ClickedListItem is built from the segment only
 * to derive the duration and carry the file size. It is not kept after convert returns.
 */
package com.fenritra.scenemanage.adapter

import android.text.TextUtils
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.module.homepage.monitor.bean.ClickedListItem
import com.fenritra.scenemanage.module.homepage.monitor.util.RemoteListUtil
import com.videogo.openapi.bean.resp.CloudPartInfoFile
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

class BackPlayListItem : ItemViewDelegate<CloudPartInfoFile> {
    override fun convert(holder: ViewHolder, cloudPartInfoFile: CloudPartInfoFile, position: Int) {
        val strStartTime = cloudPartInfoFile.startTime
        // isLocal is 1 when isCloud is false and 0 when it is true.
        val isLocal = if (cloudPartInfoFile.isCloud == !true) 1 else 0
        val clickedItem = ClickedListItem(cloudPartInfoFile.position, isLocal, cloudPartInfoFile.startMillis, cloudPartInfoFile.endMillis, position)
        clickedItem.fileSize = cloudPartInfoFile.fileSize
        // Duration is the millisecond difference, cut to whole seconds by integer division, e.g.
        // 95999 ms gives 95.
        val durationMs = (clickedItem.endTime - clickedItem.beginTime).toInt()
        val videoDurStr = RemoteListUtil.convToUIDuration(durationMs / 1000)
        // startTime is a compact "yyyyMMddHHmm..." string
        val time = strStartTime.substring(8, 10) + ":" + strStartTime.substring(10, 12)
        val date = strStartTime.substring(0, 4) + "-" + strStartTime.substring(4, 6) + "-" + strStartTime.substring(6, 8)
        holder.setText(R.id.start_time_tv_back_play_i, "$time\n$date")
        holder.setText(R.id.time_tv_back_play_i, videoDurStr)
        val videoIv = holder.getView<ImageView>(R.id.video_iv_back_play_i)
        if (!TextUtils.isEmpty(cloudPartInfoFile.picUrl)) {
            Glide.with(MyApplication.getContext())
                    .load(cloudPartInfoFile.picUrl)
                    .apply(RequestOptions().placeholder(R.mipmap.device_other))
                    .into(videoIv)
        } else {
            // Clearing first cancels any load still pending from an earlier bind, so it cannot
            // replace the placeholder later.
            Glide.with(MyApplication.getContext()).clear(videoIv)
            videoIv.setImageResource(R.mipmap.device_other)
        }
    }

    override fun getItemViewLayoutId(): Int {
        return R.layout.item_back_play
    }

    override fun isForViewType(item: CloudPartInfoFile, position: Int): Boolean {
        return true
    }
}
