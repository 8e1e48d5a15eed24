/*
 * Wires a SmartRefreshLayout and a RecyclerView for a list screen. initView binds both views.
 * initRefresh must be called after the subclass sets mAdapter; it attaches the adapter and routes
 * pull-to-refresh and load-more, each delayed one second, to dataRefresh and dataLoadMore.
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

abstract class BaseListFragment : BaseFragment(), IBaseListView {

    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var dataRv: RecyclerView
    protected lateinit var mAdapter: RecyclerAdapterWithHF

    override fun initView(view: View): View {
        refreshLayout = view.findViewById(R.id.refresh_list_a)
        dataRv = view.findViewById(R.id.data_rv_list_a)
        return view
    }

    fun initRefresh() {
        dataRv.setLayoutManager(LinearLayoutManager(activity))
        dataRv.setItemAnimator(DefaultItemAnimator())
        dataRv.setAdapter(mAdapter)
        refreshLayout.setEnableAutoLoadMore(true)
        refreshLayout.setOnRefreshListener { refreshLayout.getLayout().postDelayed({ this.dataRefresh() }, 1000) }
        refreshLayout.setOnLoadMoreListener { refreshLayout.getLayout().postDelayed({ this.dataLoadMore() }, 1000) }
        // Load-more starts disabled even though auto load-more is turned on above. It only takes
        // effect after setLoadMoreEnable(true).
        setLoadMoreEnable(false)
    }

    override fun refreshAdapter() {
        mAdapter.notifyDataSetChanged()
    }

    override fun setRefresh() {
        refreshLayout.autoRefresh()
    }

    override fun setRefreshComplete() {
        // Both refresh and load-more are finished, so callers need not track which one is running.
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }

    override fun setLoadMoreEnable(isLoadMore: Boolean) {
        refreshLayout.setEnableLoadMore(isLoadMore)
    }

    abstract fun dataRefresh()

    abstract fun dataLoadMore()

}
