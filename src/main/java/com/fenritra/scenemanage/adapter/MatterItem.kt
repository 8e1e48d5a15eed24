/*
 * Binds one Matter into a RecyclerView row of the item_matter layout, writing labelled title,
 * project, initiator, urgency, start date, type and deadline fields. The finish-date and overdue
 * rows are switched by matterState and by comparing endDate, as a string, with finishDate or with
 * DateUtils.getStringDate(). Every branch sets both visibility and colour, so a recycled holder
 * never keeps the previous matter's state.
 */
package com.fenritra.scenemanage.adapter

import android.view.View
import android.widget.TextView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.model.Matter
import com.garlerix.libutils.common.DateUtils
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

class MatterItem : ItemViewDelegate<Matter> {
    override fun getItemViewLayoutId(): Int {
        return R.layout.item_matter
    }

    override fun isForViewType(item: Matter, position: Int): Boolean {
        return true
    }

    override fun convert(holder: ViewHolder, matter: Matter, position: Int) {
        matter.apply {

            holder.setText(R.id.title_tv_matter_item, title)
            holder.getView<TextView>(R.id.project_tv_matter_item).text = "项目：" + projectName
            holder.setText(R.id.user_tv_matter_item, "发起人：" + username)

            val severityItem = holder.getView<TextView>(R.id.severity_tv_matter_item)
            // Only severity "1" reads as ordinary; any other value, null included, is shown as
            // urgent.
            if (severity == "1") {
                severityItem.text = "紧急程度：一般"
            } else {
                severityItem.text = "紧急程度：紧急"
            }
            // Keeps the text before the first space of createTime; with no space the whole string
            // is shown.
            holder.setText(R.id.start_date_tv_matter_item, "发起日期：" + createTime.split(" ")[0])
            holder.setText(R.id.matter_type_tv_matter_item, "类型：" + matterType)

            val endDateItem = holder.getView<TextView>(R.id.end_date_tv_matter_item)
            val finishDateItem = holder.getView<TextView>(R.id.finish_date_tv_matter_item)
            val overdueItem = holder.getView<TextView>(R.id.overdue_tv_matter_item)

            endDateItem.text = "截止日期：" + endDate

            // 如果已经完成了
            if (matterState == "1") {
                finishDateItem.text = "完成日期：" + finishDate
                finishDateItem.setTextColor(MyApplication.getContext().resources.getColor(R.color.text_gray_normal))
                finishDateItem.visibility = View.VISIBLE
                // 截止日期小于完成日期
                if (endDate.compareTo(finishDate) < 0) {
                    endDateItem.setTextColor(MyApplication.getContext().resources.getColor(R.color.red))
                    overdueItem.text = "超期：" + overdue + "天"
                    overdueItem.visibility = View.VISIBLE

                } else {
                    endDateItem.setTextColor(MyApplication.getContext().resources.getColor(R.color.text_gray_normal))
                    overdueItem.visibility = View.GONE
                }

            } else {

                // For an unfinished matter the overdue count is shown in red in the finish-date
                // row instead, and the separate overdue row stays hidden.
                if (endDate.compareTo(DateUtils.getStringDate()) < 0) {
                    endDateItem.setTextColor(MyApplication.getContext().resources.getColor(R.color.red))

                    finishDateItem.text = "超期：" + overdue + "天"
                    finishDateItem.setTextColor(MyApplication.getContext().resources.getColor(R.color.red))
                    finishDateItem.visibility = View.VISIBLE

                } else {
                    endDateItem.setTextColor(MyApplication.getContext().resources.getColor(R.color.text_gray_normal))
                    finishDateItem.visibility = View.GONE
                }

                overdueItem.visibility = View.GONE
            }

        }
    }

}
