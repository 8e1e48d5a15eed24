/*
 * Shared list screen: a SmartRefreshLayout wrapping a RecyclerView, plus a notice TextView.
 * initView binds the views, the subclass sets mAdapter, then calls initRefresh. Pull and load-more
 * gestures run the subclass's dataRefresh or dataLoadMore one second later, and the subclass
 * updates the screen through the IBaseListView methods.
 */
package com.fenritra.scenemanage.base.activity

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.adapter.RecyclerAdapterWithHF
import com.fenritra.scenemanage.base.interfaces.IBaseListView
import com.scwang.smartrefresh.layout.SmartRefreshLayout

abstract class BaseListActivity : BaseActivity(), IBaseListView {

    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var dataRv: RecyclerView
    private lateinit var noticeTv: TextView

    /**
     * The subclass must assign this before initRefresh, or reading it there throws.
     */
    protected lateinit var mAdapter: RecyclerAdapterWithHF

    /**
     * Must run before any other method here, since they all use these lateinit views.
     */
    override fun initView() {
        refreshLayout = findViewById(R.id.refresh_list_a)
        dataRv = findViewById(R.id.data_rv_list_a)
        noticeTv = findViewById(R.id.notice_tv_list_a)
    }

    /**
     * 初始化列表与刷新控件
     */
    fun initRefresh() {
        dataRv.layoutManager = LinearLayoutManager(this)
        dataRv.itemAnimator = DefaultItemAnimator()
        dataRv.adapter = mAdapter

        refreshLayout.setEnableAutoLoadMore(true)
        refreshLayout.setOnRefreshListener {
            // The 1000 ms delay is posted on the layout's view, so the fetch starts one second
            // after the gesture.
            refreshLayout.layout.postDelayed({ dataRefresh() }, 1000)
        }
        refreshLayout.setOnLoadMoreListener {
            refreshLayout.layout.postDelayed({ dataLoadMore() }, 1000)
        }
    }

    /**
     * 加载更多
     */
    abstract fun dataLoadMore()

    /**
     * 刷新
     */
    abstract fun dataRefresh()

    override fun refreshAdapter() {
        mAdapter.notifyDataSetChanged()
    }

    override fun setRefresh() {
        // Shows the refresh header and starts a refresh, which in turn reaches dataRefresh through
        // the listener above.
        refreshLayout.autoRefresh()
    }

    override fun setRefreshComplete() {
        // Both finishes are called, so this one method ends either a refresh or a load-more.
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }

    override fun setLoadMoreEnable(isLoadMore: Boolean) {
        // Passing false stops further load-more gestures.
        refreshLayout.setEnableLoadMore(isLoadMore)
    }

    override fun noticeShow(info: String) {
        noticeTv.text = info
        noticeTv.visibility = View.VISIBLE
    }

    override fun noticeDismiss() {
        noticeTv.visibility = View.GONE
    }

}
