/*
 * Adds a pull-to-refresh list to the lazy tab fragment. initView only looks up the refresh layout
 * and the RecyclerView, and initRefresh wires them to mAdapter, so a subclass must assign mAdapter
 * before calling initRefresh. Pull and load-more gestures call the abstract dataRefresh and
 * dataLoadMore, and setRefreshComplete ends both animations.
 */
package com.fenritra.scenemanage.base.fragment

import android.view.View

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.adapter.RecyclerAdapterWithHF
import com.fenritra.scenemanage.base.interfaces.IBaseListView
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * 带下拉刷新和加载更多列表的Tab基类
 */
abstract class BaseTabListFragment : BaseTabFragment(), IBaseListView {
    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var dataRv: RecyclerView
    /**
     * Assigned by the subclass; reading it before assignment throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var mAdapter: RecyclerAdapterWithHF

    override fun initView(view: View): View {
        refreshLayout = view.findViewById(R.id.refresh_list_a)
        dataRv = view.findViewById(R.id.data_rv_list_a)
        return view
    }

    fun initRefresh() {
        dataRv.layoutManager = LinearLayoutManager(activity)
        dataRv.itemAnimator = DefaultItemAnimator()
        dataRv.adapter = this.mAdapter
        refreshLayout.setEnableAutoLoadMore(true)
        refreshLayout.setOnRefreshListener {
            // The request starts one second after the gesture, and the spinner keeps running until
            // setRefreshComplete is called.
            refreshLayout.layout.postDelayed({ dataRefresh() }, 1000)
        }

        refreshLayout.setOnLoadMoreListener {
            refreshLayout.layout.postDelayed({ dataLoadMore() }, 1000)
        }
    }

    /**
     * 刷新
     */
    override fun refreshAdapter() {
        this.mAdapter.notifyDataSetChanged()
    }

    override fun setRefresh() {
        // Starts a refresh from code, which also fires the refresh listener set in initRefresh.
        this.refreshLayout.autoRefresh()
    }

    override fun noticeShow(info: String) {

    }

    override fun noticeDismiss() {

    }

    override fun setRefreshComplete() {

        // Both animations are finished because the caller does not say which gesture started the
        // request.
        this.refreshLayout.finishRefresh()
        this.refreshLayout.finishLoadMore()
    }

    override fun setLoadMoreEnable(isLoadMore: Boolean) {
        this.refreshLayout.setEnableLoadMore(isLoadMore)
    }

    abstract fun dataRefresh()

    abstract fun dataLoadMore()
}
