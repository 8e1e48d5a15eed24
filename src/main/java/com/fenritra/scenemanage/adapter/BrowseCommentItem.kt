/*
 * Binds a panorama comment row: content, author and time, plus a photo badge and a reply badge
 * that appear only when there is something to count. The about-me marker is hidden on every bind.
 */
package com.fenritra.scenemanage.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.model.BrowseComment
import com.fenritra.scenemanage.utils.MyImageUtils
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

class BrowseCommentItem : ItemViewDelegate<BrowseComment> {
    override fun getItemViewLayoutId(): Int {
        return R.layout.item_panorama_comment
    }

    override fun isForViewType(item: BrowseComment, position: Int): Boolean {
        return true
    }

    override fun convert(holder: ViewHolder, comment: BrowseComment, position: Int) {
        holder.setText(R.id.content_tv_panorama_comment_i, comment.content)
        holder.setText(R.id.username_tv_panorama_comment_i, comment.username)
        holder.setText(R.id.time_tv_panorama_comment_i, comment.time)
        val photoTv = holder.getView<TextView>(R.id.photo_tv_panorama_comment_i)
        val photoIv = holder.getView<ImageView>(R.id.photo_iv_panorama_comment_i)
        val replyTv = holder.getView<TextView>(R.id.reply_tv_panorama_comment_i)
        val replyIv = holder.getView<ImageView>(R.id.reply_iv_panorama_comment_i)
        val aboutMeTv = holder.getView<TextView>(R.id.about_me_tv_panorama_comment_i)
        // appendix must be non-null; only the size of the parsed photo list is used, e.g. three
        // photos give the badge text 3.
        val photoList = MyImageUtils.getPhotoList(comment.appendix!!)
        if (photoList.size > 0) {
            photoTv.text = "" + photoList.size
            photoTv.visibility = View.VISIBLE
            photoIv.visibility = View.VISIBLE
        } else {
            photoTv.visibility = View.GONE
            photoIv.visibility = View.GONE
        }
        // replyNumber is compared as a string, so only the exact text 0 hides the reply badge; any
        // other value, such as 00, is shown as given.
        if (comment.replyNumber != "0") {
            replyTv.text = comment.replyNumber
            replyTv.visibility = View.VISIBLE
            replyIv.visibility = View.VISIBLE
        } else {
            replyTv.visibility = View.GONE
            replyIv.visibility = View.GONE
        }
        aboutMeTv.visibility = View.GONE
    }
}
