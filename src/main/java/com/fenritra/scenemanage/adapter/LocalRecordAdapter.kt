/*
 * RecyclerView item delegate that shows a local File as a record row: its name, a human-readable
 * size, its last-modified time and a thumbnail that Glide loads from the file's absolute path.
 * isForViewType accepts every item.
 */
package com.fenritra.scenemanage.adapter

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.utils.imageload.MyGlideUtils
import com.garlerix.libutils.common.FileUtils
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

class LocalRecordAdapter : ItemViewDelegate<File> {
    override fun getItemViewLayoutId(): Int {
        return R.layout.item_play_record
    }

    override fun isForViewType(item: File, position: Int): Boolean {
        return true
    }

    override fun convert(holder: ViewHolder, file: File, position: Int) {
        // Falls back to empty text when FileUtils returns null for the size.
        val size = FileUtils.getFileSize(file.length()) ?: ""
        // File.lastModified returns 0 for a missing file, which formats as the epoch start in the
        // device time zone.
        val date = file.lastModified()
        // A new formatter is built on each bind; the pattern uses 24-hour hours with the default
        // locale and time zone.
        val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(date))

        holder.setText(R.id.name_tv_play_record_i, file.name)
        holder.setText(R.id.size_tv_play_record_i, size)
        holder.setText(R.id.time_tv_play_record_i, time)
        val videoIv = holder.getView<ImageView>(R.id.file_iv_play_record_i)
        Glide.with(MyApplication.getContext()).load(file.absolutePath).apply(MyGlideUtils.getOptions())
            .into(videoIv)
    }
}
