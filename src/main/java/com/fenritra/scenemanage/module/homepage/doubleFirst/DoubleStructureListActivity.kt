/*
 * Shows the organization-structure list for the "双优" module and opens a details screen for a
 * tapped row. The activity keeps no rows of its own: its adapter wraps the list that the presenter
 * fills, and the presenter calls refreshAdapter after changing it. Refresh and load-more first set
 * the presenter's page counter, then request data again. The presenter is attached in
 * loadPresenter and detached in onDestroy.
 */
package com.fenritra.scenemanage.module.homepage.doubleFirst

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.adapter.DoubleStructureItem
import com.fenritra.scenemanage.adapter.RecyclerAdapterWithHF
import com.fenritra.scenemanage.base.activity.BaseListActivity
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import java.io.Serializable

/**
 * @description 创“双优”组织结构来源界面
 * @fileName DoubleStructureListActivity
 */
class DoubleStructureListActivity :BaseListActivity(), DoubleStructureListContract.IDoubleStructureListView {

    private val mPresenter = DoubleStructureListPresenter()

    override fun loadPresenter() {
        mPresenter.attachView(this)
    }

    override fun initView() {
        super.initView()

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_double_structure_list
    }

    override fun initData() {
        mPresenter.initData(intent)
        // The adapter is given the presenter's own list from getDataList, so the presenter's
        // clears and appends are what the adapter shows.
        val multiItemTypeAdapter = MultiItemTypeAdapter(this,mPresenter.getDataList())
        multiItemTypeAdapter.addItemViewDelegate(DoubleStructureItem())
        mAdapter = RecyclerAdapterWithHF(multiItemTypeAdapter)
        mAdapter.setOnItemClickListener(object : RecyclerAdapterWithHF.OnItemClickListener{
            override fun onItemClick(adapter: RecyclerAdapterWithHF, vh: RecyclerView.ViewHolder, position: Int) {
                // The tapped index is stored on the presenter. The row at that index is sent under
                // the key "details", and the cast throws unless the element is Serializable.
                mPresenter.position = position
                val intent = Intent(this@DoubleStructureListActivity,DoubleStructureDetailsActivity::class.java)
                intent.putExtra("details",mPresenter.getDataList()[position] as Serializable)
                startActivity(intent)
            }
        })
        initRefresh()
        setRefresh()
    }

    override fun otherViewClick(view: View) {

    }

    override fun initListener() {
    }

    override fun dataRefresh() {
        // Resetting the page counter first makes the next response count as page one, so the
        // presenter replaces the old rows.
        mPresenter.resetPageNum()
        mPresenter.getDoubleStructureRequest()
    }

    override fun dataLoadMore() {
        // The counter is advanced before the request, so the response is handled as a later page
        // and is appended.
        mPresenter.addPageNum()
        mPresenter.getDoubleStructureRequest()
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }
}
