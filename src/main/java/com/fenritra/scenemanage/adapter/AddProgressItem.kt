/*
 * Binds an editable photo row for a progress entry: the image, a delete button and a description
 * box with a character counter. Typing writes straight back into the bound Photo, so the list's
 * model holds the latest text without a separate save step. Taps on delete and on the image go to
 * the IAddProgressBack given through setDeleteBack, which must be set before the user can tap.
 */
package com.fenritra.scenemanage.adapter

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.model.Photo
import com.fenritra.scenemanage.utils.imageload.MyGlideUtils
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

class AddProgressItem : ItemViewDelegate<Photo> {
    private var addProgressBack: IAddProgressBack? = null

    interface IAddProgressBack {
        fun deleteWork(position: Int)

        fun showPhoto(position: Int)
    }

    fun setDeleteBack(iAddProgressBack: IAddProgressBack) {
        this.addProgressBack = iAddProgressBack
    }

    override fun getItemViewLayoutId(): Int {
        return R.layout.item_add_progress_photo
    }

    override fun isForViewType(item: Photo, position: Int): Boolean {
        return true
    }

    override fun convert(holder: ViewHolder, photo: Photo, position: Int) {
        // Each convert replaces the TextWatcher on the EditText. The previous one is removed
        // first, so watchers do not pile up on one view.
        holder.setIsRecyclable(false)
        val photoIv = holder.getView<ImageView>(R.id.add_photo_iv_add_progress_i)
        val deleteIv = holder.getView<ImageView>(R.id.delete_iv_add_progress_i)
        val contentTv = holder.getView<EditText>(R.id.content_tv_add_progress_i)
        val contentSizeTv = holder.getView<TextView>(R.id.content_size_tv_add_progress_i)
        (contentTv.getTag(R.id.content_tv_add_progress_i) as? TextWatcher)?.let { contentTv.removeTextChangedListener(it) }
        contentTv.setText(photo.describe)
        // The counter is text length over 100, e.g. a 12-character describe shows 12/100.
        contentSizeTv.text = "${contentTv.length()}/100"
        val watcher = object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(cs: CharSequence, start: Int, before: Int, count: Int) {
                contentSizeTv.text = "${cs.length}/100"
                photo.describe = cs.toString()
            }

        }
        contentTv.addTextChangedListener(watcher)
        contentTv.setTag(R.id.content_tv_add_progress_i, watcher)
        // A non-empty brushesPath is loaded instead of copyPath.
        val path: String? = if (photo.brushesPath.isNotEmpty())
            photo.brushesPath
        else
            photo.copyPath
        Glide.with(MyApplication.getContext())
                .load(path)
                .apply(MyGlideUtils.getNoneCacheOptions())
                .into(photoIv)
        deleteIv.setOnClickListener {
            // position is the value captured when this row was bound and is passed unchanged to
            // the callback.
            addProgressBack!!.deleteWork(position)
        }
        photoIv.setOnClickListener {
            addProgressBack!!.showPhoto(position)
        }
    }
}
