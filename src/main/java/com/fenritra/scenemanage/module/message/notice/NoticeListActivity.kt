/*
 * Shows a paged, pull-to-refresh list of notices whose rows are bound from the presenter's
 * noticesList. Tapping a row opens the detail screen, and the toolbar's right icon opens the add
 * screen. Refresh resets the presenter's page number and load-more advances it, each before the
 * same request. Rows stay in step with the detail and add screens through NoticeListEvent. The
 * presenter's position field records the tapped row, and later update and delete events act on
 * that index. The presenter is attached in loadPresenter and detached in onDestroy.
 */
package com.fenritra.scenemanage.module.message.notice

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.adapter.RecyclerAdapterWithHF
import com.fenritra.scenemanage.base.activity.BaseListActivity
import com.fenritra.scenemanage.model.Notice
import com.fenritra.scenemanage.utils.event.MessageEvent
import com.fenritra.scenemanage.utils.event.NoticeListEvent
import com.garlerix.libutils.common.CommonUtils
import com.garlerix.libutils.common.DateUtils
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

class NoticeListActivity : BaseListActivity(),NoticeListContract.INoticeView {

    /**
     * The presenter owns both the noticesList the adapter reads and the position of the last
     * tapped row.
     */
    private val mPresenter : NoticeListPresenter = NoticeListPresenter()
    private  lateinit var addIv : ImageView

    override fun loadPresenter() {
        mPresenter.attachView(this)
    }

    override fun getLayoutId(): Int  = R.layout.activity_data_list

    override fun initView() {
        super.initView()
        addIv = findViewById(R.id.right_iv)
    }

    override fun initListener() {
        addIv.setOnClickListener(this)
    }

    override fun initData() {
        addIv.setImageResource(R.mipmap.scene_add)
        addIv.visibility = View.VISIBLE

        initToolBar("通知公告", true)
        mPresenter.initData(intent)
        // The wrapped CommonAdapter reads the same noticesList object, so rows change by changing
        // that list and then notifying the adapter.
        mAdapter = RecyclerAdapterWithHF(newAdapter())
        mAdapter.setOnItemClickListener(object : RecyclerAdapterWithHF.OnItemClickListener{
            override fun onItemClick(adapter: RecyclerAdapterWithHF,
                                     vh: RecyclerView.ViewHolder,
                                     position: Int) {
                // Stored so that a later update or delete event from the detail screen applies to
                // this row.
                mPresenter.position = position
                val intent : Intent = Intent(this@NoticeListActivity, NoticeDetailsActivity :: class.java)
                // The whole Notice goes over as a serializable extra with type "dataType", so the
                // detail screen shows it without a fetch.
                intent.putExtra("notice", mPresenter.noticesList[position])
                intent.putExtra("type", "dataType")
                startActivity(intent)
            }
        })
        initRefresh()
        setRefresh()
    }

    override fun otherViewClick(view : View) {
        when(view.id){
            R.id.right_iv -> {
                val intent : Intent = Intent(this@NoticeListActivity, AddNoticeActivity :: class.java)
                startActivity(intent)
            }
        }
    }

    /**
     * Only notifies the adapter; removing the entry from noticesList is the caller's job.
     */
    override fun adapterRemove(position : Int) {
        mAdapter.notifyItemRemovedHF(position)
    }

    override fun dataRefresh() {
        // Resetting the page before the request makes refresh reload from the first page;
        // dataLoadMore instead increments the page and requests again.
        mPresenter.resetPageNum()
        mPresenter.getNoticeRequest()
    }

    override fun dataLoadMore() {
        mPresenter.addPageNum()
        mPresenter.getNoticeRequest()
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }

    override fun onMessageEvent(messageEvent : MessageEvent) {
        super.onMessageEvent(messageEvent)
        // Events of any other class are left to the base handler called above.
        if (messageEvent is NoticeListEvent){
            when(messageEvent.type){
                "add" -> {
                    // A newly added notice is not inserted locally; the list is reloaded through
                    // setRefresh instead.
                    setRefresh()
                }
                "update" -> {
                    if (messageEvent.updateObject != null){
                        // Removing and then inserting at the same index keeps the row order; for
                        // example, a tapped row 3 is replaced at index 3 by the updated object.
                        mPresenter.noticesList.removeAt(mPresenter.position)
                        mPresenter.noticesList.add(mPresenter.position, messageEvent.updateObject as Notice)
                        refreshAdapter()
                    }
                }
                "delete" -> {
                    // The entry is removed from the backing list before the adapter is told, so
                    // the adapter and the list stay the same size.
                    mPresenter.noticesList.removeAt(mPresenter.position)
                    mAdapter.notifyItemRemovedHF(mPresenter.position)

                }
            }

        }
    }


    private fun newAdapter() : RecyclerView.Adapter<ViewHolder> {

        return object  : CommonAdapter<Notice>(this, R.layout.item_notice, mPresenter.noticesList) {
            override fun convert(holder : ViewHolder, notice : Notice, position : Int) {
                holder.getView<TextView>(R.id.project_tv_notice_i).text = notice.projectName
                holder.getView<TextView>(R.id.title_tv_notice_i).text = notice.title
                val seeIv : ImageView = holder.getView(R.id.see_iv_notice_i)
                // A seen flag that stringToBoolean reads as true hides the unread marker;
                // otherwise the marker is shown.
                if (CommonUtils.stringToBoolean(notice.see)){
                    seeIv.visibility = View.GONE
                }else{
                    seeIv.visibility = View.VISIBLE
                }
                // Codes other than G, T and H set no text on the type view.
                when(notice.type){
                    "G" -> holder.setText(R.id.type_tv_notice_i, "公告")
                    "T" -> holder.setText(R.id.type_tv_notice_i, "通知")
                    "H" -> holder.setText(R.id.type_tv_notice_i, "会议")
                }
                holder.setText(R.id.time_tv_notice_i, notice.createTime)
                val timeTv : TextView = holder.getView(R.id.time_tv_notice_i)
                // createTime is split on single spaces; the last part is treated as the time and
                // the first part as the date, and a value with no space is shown whole on either
                // branch.
                val createTimeSplit = notice.createTime.split(" ")
                // Today's items show only the time part, older ones only the date part
                if (notice.createTime.contains(DateUtils.getStringDate())){
                    timeTv.setText(createTimeSplit[createTimeSplit.size - 1])
                }else {
                    timeTv.setText(createTimeSplit[0])
                }
                val topTv : TextView = holder.getView(R.id.top_tv_notice_i)
                // The top, important and aboutMe badges each follow their own string flag as read
                // by stringToBoolean: visible when true, gone otherwise.
                if (CommonUtils.stringToBoolean(notice.top)){
                    topTv.visibility = View.VISIBLE
                }else{
                    topTv.visibility = View.GONE
                }
                val importantTv : TextView = holder.getView(R.id.important_tv_notice_i)
                if (CommonUtils.stringToBoolean(notice.important)){
                     importantTv.visibility = View.VISIBLE
                }else{
                    importantTv.visibility = View.GONE
                }
                val aboutMeTv : TextView = holder.getView(R.id.about_me_tv_notice_i)
                if (CommonUtils.stringToBoolean(notice.aboutMe)){
                    aboutMeTv.visibility = View.VISIBLE
                }else{
                    aboutMeTv.visibility = View.GONE
                }
            }

        }
    }

}
