/*
 * Lists matters page by page and opens a matter's details on tap. The presenter receives the
 * launching Intent and owns matterList, from which the multi-type adapter is built and wrapped in
 * RecyclerAdapterWithHF. Refresh resets the page number and load-more advances it, and both then
 * fetch through getEventRequest.
 */
package com.fenritra.scenemanage.module.task

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.adapter.MatterItem
import com.fenritra.scenemanage.adapter.RecyclerAdapterWithHF
import com.fenritra.scenemanage.base.activity.BaseListActivity
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import java.io.Serializable

class MatterActivity : BaseListActivity(), MatterContract.MatterView {

    private val mPresenter = MatterPresenter()

    override fun loadPresenter() {
        mPresenter.attachView(this)
    }

    override fun initView() {
        super.initView()
    }

    override fun initListener() {

    }

    override fun initData() {
        initToolBar("事项", true)
        mPresenter.initData(intent)

        val adapter = MultiItemTypeAdapter(this, mPresenter.matterList)
        adapter.addItemViewDelegate(MatterItem())
        mAdapter = RecyclerAdapterWithHF(adapter)
        mAdapter.setOnItemClickListener(object : RecyclerAdapterWithHF.OnItemClickListener {
            override fun onItemClick(adapter: RecyclerAdapterWithHF, vh: RecyclerView.ViewHolder, position: Int) {
                // Records the tapped position in the presenter, then passes the item under key
                // "Matter". The cast throws ClassCastException unless the item is Serializable.
                mPresenter.position = position
                val intent = Intent(this@MatterActivity, MatterDetailsActivity::class.java)
                intent.putExtra("Matter", mPresenter.matterList[position] as Serializable)
                startActivity(intent)
            }
        })

        initRefresh()
        setRefresh()
    }

    override fun otherViewClick(v: View) {
    }

    override fun dataRefresh() {
        // Refresh starts again from the first page, while load-more advances the page before the
        // same request.
        mPresenter.resetPageNum()
        mPresenter.getEventRequest()
    }

    override fun dataLoadMore() {
        mPresenter.addPageNum()
        mPresenter.getEventRequest()
    }

    override fun setMatterSize(size: Int) {
    }

    /**
     * Called by the presenter to remove a row through the header/footer wrapper's own notify
     * method.
     */
    override fun adapterRemove(position: Int) {
        mAdapter.notifyItemRemovedHF(position)
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }

    override fun getLayoutId() = R.layout.activity_data_list

}
