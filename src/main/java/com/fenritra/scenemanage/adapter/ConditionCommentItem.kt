/*
 * Binds a Comment into the item_comment row of a RecyclerView multi-type adapter, and claims every
 * item. convert sets name and time, loads the avatar through Glide with the user options against
 * the current activity, sets the text, and passes the attachments to a ShowPhotoView grid whose
 * width comes from the screen width.
 */
package com.fenritra.scenemanage.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.model.Comment
import com.fenritra.scenemanage.utils.imageload.MyGlideUtils
import com.fenritra.scenemanage.view.ShowPhotoView
import com.garlerix.libutils.common.DensityUtils
import com.garlerix.libutils.common.ScreenUtils
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

class ConditionCommentItem : ItemViewDelegate<Comment> {


  override fun isForViewType(item: Comment, position: Int) = true
  override fun getItemViewLayoutId() = R.layout.item_comment

  override fun convert(holder: ViewHolder, comment: Comment, position: Int) {

    holder.setText(R.id.name_tv_comment_i, comment.username)
    holder.setText(R.id.time_tv_comment_i, comment.time)

    val userImg = holder.getView<ImageView>(R.id.photo_iv_comment_i)
    Glide.with(AppManager.getAppManager().currentActivity())
      .load(comment.userImage)
      .apply(MyGlideUtils.getUserOptions())
      .into(userImg)

    holder.getView<TextView>(R.id.content_tv_comment_i).text = comment.content

    val showPhotoView = holder.getView<ShowPhotoView>(R.id.show_photo_gv_comment_i)
    showPhotoView.paddingValue = DensityUtils.dip2px(MyApplication.getContext(), 4f)//设置内边距
    //设置GridView宽度
    showPhotoView.viewWidth = (ScreenUtils.getScreenWidth(MyApplication.getContext())
        - DensityUtils.dip2px(MyApplication.getContext(), 80f))
    // Padding and width are assigned before initView receives the current activity and the
    // attachments. When appendix is null the grid is hidden instead.
    if (comment.appendix != null)
      showPhotoView.initView(AppManager.getAppManager().currentActivity(), comment.appendix!!)
    else
      showPhotoView.visibility = View.GONE
  }
}
