/*
 * Shows the paged list of reforms held by ReformListPresenter and opens a detail screen for a
 * tapped row. The adapter wraps the presenter's own list, so each refreshAdapter call shows
 * whatever the presenter has just added or cleared. Pull to refresh resets the page number and
 * load more increments it, and both then run the same request.
 */
package com.fenritra.scenemanage.module.homepage.reform

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.adapter.RecyclerAdapterWithHF
import com.fenritra.scenemanage.adapter.ReformItem
import com.fenritra.scenemanage.base.activity.BaseListActivity
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter

class ReformListActivity : BaseListActivity(), ReformListContract.IReformListView {

    private val mPresenter = ReformListPresenter()

    override fun loadPresenter() {
        mPresenter.attachView(this)
    }

    override fun initView() {
        super.initView()
    }

    override fun initData() {
        initToolBar("整改单", true)

        mPresenter.initData(intent)

        // The cached rows from initData are already in this list, so they appear before the first
        // request returns.
        val adapter = MultiItemTypeAdapter(this, mPresenter.reformList)
        adapter.addItemViewDelegate(ReformItem())
        mAdapter = RecyclerAdapterWithHF(adapter)
        mAdapter.setOnItemClickListener(object : RecyclerAdapterWithHF.OnItemClickListener {
            override fun onItemClick(adapter: RecyclerAdapterWithHF, vh: RecyclerView.ViewHolder, position: Int) {
                // The tapped index is kept on the presenter, and the row itself travels to the
                // detail screen as a serializable extra.
                mPresenter.position = position
                val intent = Intent(this@ReformListActivity, ReformDetailsActivity::class.java)
                intent.putExtra("type", "dataType")
                intent.putExtra("reform", mPresenter.reformList[position])
                startActivityForResult(intent, 2)
            }
        })

        initRefresh()
        setRefresh()
    }

    override fun dataRefresh() {
        // Page 1 makes the presenter clear the list when the reply arrives, rather than append to
        // it.
        mPresenter.resetPageNum()
        mPresenter.getReformRequest()
    }

    override fun dataLoadMore() {
        mPresenter.addPageNum()
        mPresenter.getReformRequest()
    }

    override fun initListener() {

    }

    override fun otherViewClick(view: View) {

    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching after super keeps later callbacks from reaching this activity through the
        // presenter.
        mPresenter.detachView()
    }

    override fun getLayoutId(): Int {
        return (R.layout.activity_data_list)
    }
}
