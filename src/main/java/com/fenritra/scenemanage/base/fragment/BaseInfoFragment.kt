/*
 * Pairs a SmartRefreshLayout with a RecyclerView and can show an error panel inflated from a
 * ViewStub. initView must run first to bind the views. A subclass must assign mAdapter before
 * calling initRefresh, which attaches it. Pull-to-refresh and load-more each wait one second, then
 * call the subclass's dataRefresh or dataLoadMore.
 */
package com.fenritra.scenemanage.base.fragment

import android.view.View
import android.view.ViewStub
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.adapter.RecyclerAdapterWithHF
import com.fenritra.scenemanage.base.interfaces.IBaseListView
import com.scwang.smartrefresh.layout.SmartRefreshLayout

abstract class BaseInfoFragment : BaseFragment(), IBaseListView {

    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var dataRv: RecyclerView
    private var viewStub: ViewStub? = null
    private var loadErrorView: View? = null
    /**
     * This is lateinit, so reading it before a subclass assigns it throws
     * UninitializedPropertyAccessException. That is why initRefresh needs it set first.
     */
    protected lateinit var mAdapter: RecyclerAdapterWithHF

    override fun initView(view: View): View {
        refreshLayout = view.findViewById(R.id.refresh_list_a)
        dataRv = view.findViewById(R.id.data_rv_list_a)
        viewStub = view.findViewById(R.id.load_fail_view)
        return view
    }


    fun initRefresh() {
        dataRv.setLayoutManager(LinearLayoutManager(activity))
        dataRv.setItemAnimator(DefaultItemAnimator())
        dataRv.setAdapter(mAdapter)
        refreshLayout.setEnableAutoLoadMore(true)
        // The one-second delay is posted on the layout's view, so dataRefresh runs on the main
        // thread.
        refreshLayout.setOnRefreshListener { refreshLayout.getLayout().postDelayed({ this.dataRefresh() }, 1000) }
        refreshLayout.setOnLoadMoreListener { refreshLayout.getLayout().postDelayed({ this.dataLoadMore() }, 1000) }
    }

    override fun refreshAdapter() {
        mAdapter.notifyDataSetChanged()
    }

    override fun setRefresh() {
        refreshLayout.autoRefresh()
    }

    override fun setRefreshComplete() {
        refreshLayout.finishRefresh()
        // Both finish calls run, so whichever of refresh or load-more is in progress gets ended.
        refreshLayout.finishLoadMore()
    }

    override fun setLoadMoreEnable(isLoadMore: Boolean) {
        refreshLayout.setEnableLoadMore(isLoadMore)
    }

    abstract fun dataRefresh()

    abstract fun dataLoadMore()


    /**
     * ViewStub形式显示View的简单封装
     */
    fun showLoadFailView(tip: String, listener: View.OnClickListener?) {
        // Once inflated, the stub is replaced in the hierarchy, so later calls reuse the same view
        // and only update its text, click listener and visibility.
        if (loadErrorView != null) {
            loadErrorView!!.visibility = View.VISIBLE
            loadErrorView!!.findViewById<TextView>(R.id.load_fail_tv)?.setText(tip)
            loadErrorView!!.findViewById<View>(R.id.layout_load_fail_root)?.setOnClickListener(listener)
            return
        }
        // If the layout has no stub with this id, nothing is shown.
        if (viewStub != null) {
            loadErrorView = viewStub!!.inflate()

            val tipView = loadErrorView?.findViewById<TextView>(R.id.load_fail_tv)
            tipView?.setText(tip)

            val failRoot = loadErrorView?.findViewById<View>(R.id.layout_load_fail_root)
            failRoot?.setOnClickListener(listener)
        }
    }

    fun hideLoadFailView() {
        if (loadErrorView != null && loadErrorView != null) {
            loadErrorView!!.visibility = View.GONE
        }
    }
}
