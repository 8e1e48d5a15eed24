/*
 * Binds a Condition into the shared item_common_content row of a RecyclerView multi-type adapter,
 * for every type except JD. convert shortens the creation time to a time or a date, shows the see
 * icon and title, maps the type code to a label, and colours a state badge from state and actStep.
 * It then shows COMMENT beside an icon and loads the first attached photo through Glide. Views are
 * made visible or hidden on every bind because rows are recycled.
 */
package com.fenritra.scenemanage.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.model.Condition
import com.fenritra.scenemanage.utils.MyImageUtils
import com.fenritra.scenemanage.utils.imageload.MyGlideUtils
import com.garlerix.libutils.common.DateUtils
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

class ConditionItem : ItemViewDelegate<Condition> {
  override fun isForViewType(item: Condition, position: Int): Boolean {
    // JD conditions are rejected here, so the same adapter needs another delegate for them.
    return item.type != "JD"
  }

  override fun getItemViewLayoutId(): Int {
    return R.layout.item_common_content
  }

  override fun convert(holder: ViewHolder, condition: Condition, position: Int) {
    holder.setText(R.id.username_tv_scene_i, condition.username)
    val timeTv = holder.getView<TextView>(R.id.time_tv_scene_i)
    // createTime is split on spaces. If it contains today's string from DateUtils.getStringDate(),
    // the last part is shown, so "<date> <time>" becomes "<time>". Otherwise the first part, the
    // date, is shown.
    if (condition.createTime.contains(DateUtils.getStringDate())) {
      timeTv.text = condition.createTime.split(" ")[condition.createTime.split(" ").size - 1]
    } else {
      timeTv.text = condition.createTime.split(" ")[0]
    }

    val seeIv = holder.getView<ImageView>(R.id.see_iv_scene_i)
    // see equal to "0" shows the see icon. The title is set the same way in both branches.
    if ("0" == condition.see) {
      seeIv.visibility = View.VISIBLE
      holder.setText(R.id.title_tv_scene_i, condition.title)
    } else {
      seeIv.visibility = View.GONE
      holder.setText(R.id.title_tv_scene_i, condition.title)
    }

    val stateTv = holder.getView<TextView>(R.id.type_tv_scene_i)
    // Any type code outside AQ, WM, ZL and JDN gets the same 质量 label as ZL.
    stateTv.text = when (condition.type) {
      "AQ" -> "安全"
      "WM" -> "文明"
      "ZL" -> "质量"
      "JDN" -> "进度"
      else -> "质量"
    }
    stateTv.visibility = View.VISIBLE

    val model = holder.getView<TextView>(R.id.state_tv_scene_i)
    // The badge is made visible first. Only the fallback branch for states other than 0, 1 and -1
    // hides it again.
    model.visibility = View.VISIBLE
    // For state "0" only the colour is chosen here. actStep containing 新工况 gives state_new,
    // actStep containing 关闭 gives state_close, and anything else gives state_process. Colours are
    // read from the application context resources.
    when (condition.state) {
      "0" -> if (condition.actStep.contains("新工况"))
        model.setBackgroundColor(
            MyApplication
                .getContext()
                .resources
                .getColor(R.color.state_new)
        )
      else if (condition.actStep.contains("关闭"))
        model.setBackgroundColor(
            MyApplication
                .getContext()
                .resources
                .getColor(R.color.state_close)
        )
      else model.setBackgroundColor(
        MyApplication
            .getContext()
            .resources
            .getColor(R.color.state_process)
      )
      "1" -> {
        model.text = "已关闭"
        model.setBackgroundColor(
            MyApplication
                .getContext()
                .resources
                .getColor(R.color.state_close)
        )
      }
      "-1" -> {
        model.text = "草稿"
        model.setBackgroundColor(
            MyApplication
                .getContext()
                .resources
                .getColor(R.color.state_draft)
        )
      }
      else -> model.visibility = View.GONE

    }
    // For state "0" the badge text is the actStep itself. It is set after the when because that
    // branch only picks a colour.
    if ("0" == condition.state) {
      model.text = condition.actStep
    }

    holder.getView<ImageView>(R.id.other_iv_scene_i).visibility = View.VISIBLE

    // From here on, position names this TextView, not the adapter position parameter.
    val position = holder.getView<TextView>(R.id.other_tv_scene_i)

    position.text = condition.COMMENT
    position.visibility = View.VISIBLE

    val photo = holder.getView<ImageView>(R.id.photo_iv_scene_i)
    // appendix must be non-null, since !! throws otherwise. Only the first parsed photo's copyPath
    // is loaded as the thumbnail.
    val urls = MyImageUtils.getPhotoList(condition.appendix!!)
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
