/*
 * Shows a paged list of conditions and opens a detail screen for the tapped row.
 * ConditionListPresenter owns the list, the paging and the query filter. The adapter reads that
 * same list, so the presenter changes the data and then asks this view to refresh. The row
 * position stored on each click is what later "update" and "delete" events act on. Refresh and
 * load-more reset or advance the page before each request.
 */
package com.fenritra.scenemanage.module.homepage.condition

import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.adapter.ConditionItem
import com.fenritra.scenemanage.adapter.ProgressItem
import com.fenritra.scenemanage.adapter.RecyclerAdapterWithHF
import com.fenritra.scenemanage.base.fragment.BaseListFragment
import com.fenritra.scenemanage.model.Condition
import com.fenritra.scenemanage.model.ModuleQuery
import com.fenritra.scenemanage.module.common.list.ModuleListActivity
import com.fenritra.scenemanage.module.homepage.progress.ProgressDetailActivity
import com.fenritra.scenemanage.utils.event.MessageEvent
import com.fenritra.scenemanage.utils.event.ModuleListEvent
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter

import java.io.Serializable

class ConditionListFragment : BaseListFragment(),ConditionListContract.IConditionListView{
    /**
     * The presenter is created with the fragment, attached in loadPresenter and detached in
     * onDestroy.
     */
    private val mPresenter: ConditionListPresenter = ConditionListPresenter()
    override fun loadPresenter() {
        mPresenter.attachView(this)
    }

    override fun initView(view: View): View {
        return super.initView(view)
    }

    override fun initData() {
        // This runs before the adapter is built because it reads the intent extras and can fill
        // the list from cache first.
        mPresenter.initData(activity!!.intent)
        //将adapter加入到头部和底部的adapter中
        val mAdapter = MultiItemTypeAdapter(activity, mPresenter.conditionList)
        mAdapter.addItemViewDelegate(ConditionItem())
        mAdapter.addItemViewDelegate(ProgressItem())
        this.mAdapter = RecyclerAdapterWithHF(mAdapter)
        this.mAdapter.setOnItemClickListener(object : RecyclerAdapterWithHF.OnItemClickListener {
            override fun onItemClick(adapter: RecyclerAdapterWithHF, vh: RecyclerView.ViewHolder, position: Int) {
                // This position is kept so that a later "update" or "delete" event changes this
                // same row.
                mPresenter.position = position
                var i : Intent ?= null
                // Rows typed "JD" open ProgressDetailActivity and all other rows open
                // ConditionDetailsActivity, both with request code 2.
                if(mPresenter.conditionList[position].type == "JD"){
                    i = Intent(activity, ProgressDetailActivity::class.java)
                    i.putExtra("type","dataType")
                }else{
                    i = Intent(activity, ConditionDetailsActivity::class.java)
                    i.putExtra("type","dataType")
                }
                // The whole Condition is passed as a Serializable extra, so the detail screen gets
                // its own copy rather than the list entry.
                i.putExtra("condition", mPresenter.conditionList[position] as Serializable)
                startActivityForResult(i,2)
            }

        })
        initRefresh()
        setRefresh()
    }

    override fun dataRefresh() {
        // The page number is reset before the request is sent, so the request is built as the
        // first page again.
        mPresenter.resetPageNum()
        mPresenter.getConditionRequest()
    }

    override fun dataLoadMore() {
        // The page is advanced first, so the request asks for the next page after the last loaded
        // item.
        mPresenter.addPageNum()
        mPresenter.getConditionRequest()
    }

    override fun otherViewClick(view: View) {

    }

    override fun initListener() {

    }

    override fun getLayoutId() = R.layout.fragment_data_list

    override fun onMessageEvent(messageEvent: MessageEvent) {
        super.onMessageEvent(messageEvent)
        if(messageEvent is ModuleListEvent){
            when(messageEvent.type){
                "update" -> {
                    // An edited item replaces the entry at the last clicked position in place. A
                    // null object leaves the list unchanged.
                    val data: Condition? = messageEvent.updateObject as Condition?
                    if (data != null) {
                        mPresenter.conditionList.removeAt(mPresenter.position)
                        mPresenter.conditionList.add(mPresenter.position, data)
                        refreshAdapter()
                    }
                }
                "add" -> setRefresh()
                "delete" -> {
                    // This removes the row at the last clicked position from both the list and the
                    // wrapped adapter.
                    mPresenter.conditionList.removeAt(mPresenter.position)
                    mAdapter.notifyItemRemovedHF(mPresenter.position)
                }
                "query" -> {
                    val data: ModuleQuery? = messageEvent.moduleQuery
                    if (data != null) {
                        // A new filter replaces the old one and the list reloads under it.
                        mPresenter.moduleQuery = data
                        setRefresh()
                    }
                }
            }
        }
    }

    override fun noticeDismiss() {
        (activity as ModuleListActivity).noticeDismiss()
    }

    override fun noticeShow(info: String) {
        (activity as ModuleListActivity).noticeShow(info)
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }
}
