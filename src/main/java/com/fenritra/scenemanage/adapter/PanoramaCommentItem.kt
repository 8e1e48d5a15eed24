/*
 * Binds one comment row: content, user name and time as text, then shows or hides a photo count, a
 * reply count and an about-me marker based on the comment's fields. Each indicator's views are set
 * in both branches because recycled rows keep their previous visibility.
 */
package com.fenritra.scenemanage.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.model.PanoramaComment
import com.fenritra.scenemanage.utils.MyImageUtils
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

class PanoramaCommentItem:ItemViewDelegate<PanoramaComment>{
    override fun getItemViewLayoutId() = R.layout.item_panorama_comment

    override fun isForViewType(item: PanoramaComment, position: Int) = true

    override fun convert(holder: ViewHolder, comment: PanoramaComment, position: Int) {
        holder.setText(R.id.content_tv_panorama_comment_i,comment.content)
        holder.setText(R.id.username_tv_panorama_comment_i,comment.username)
        holder.setText(R.id.time_tv_panorama_comment_i,comment.time)
        val photoTV=holder.getView<TextView>(R.id.photo_tv_panorama_comment_i)
        val photoIV=holder.getView<ImageView>(R.id.photo_iv_panorama_comment_i)
        val replyTV=holder.getView<TextView>(R.id.reply_tv_panorama_comment_i)
        val replyIV=holder.getView<ImageView>(R.id.reply_iv_panorama_comment_i)
        val istomeTV=holder.getView<TextView>(R.id.about_me_tv_panorama_comment_i)
        // appendix must be non-null or !! throws. MyImageUtils.getPhotoList turns it into a list
        // whose size, for example 3, becomes the text "3".
        val photoList=MyImageUtils.getPhotoList(comment.appendix!!)
        if(photoList.size>0){
            photoTV.text=""+photoList.size
            photoTV.visibility=View.VISIBLE
            photoIV.visibility=View.VISIBLE
        }else{
            photoTV.visibility=View.GONE
            photoIV.visibility=View.GONE
        }
        // Only the exact string "0" hides the reply count. Any other value, such as "00" or an
        // empty string, shows the count with that text; istome below follows the same rule.
        if(comment.replyNumber!="0"){
            replyTV.text=comment.replyNumber
            replyTV.visibility=View.VISIBLE
            replyIV.visibility=View.VISIBLE
        }else{
            replyTV.visibility=View.GONE
            replyIV.visibility=View.GONE
        }
        if(comment.istome!="0"){
            istomeTV.visibility=View.VISIBLE
        }else{
            istomeTV.visibility=View.GONE
        }
    }
}
