/*
 * Shows the "双优" work list and opens DoubleWorkDetailsActivity for a tapped row. It follows the
 * same flow as the structure list: the adapter wraps the presenter's dataList, refresh resets the
 * page counter, load-more advances it, and each then calls getDoubleWorkRequest. The presenter is
 * attached in loadPresenter and detached in onDestroy.
 */
package com.fenritra.scenemanage.module.homepage.doubleFirst

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.adapter.DoubleWorkItem
import com.fenritra.scenemanage.adapter.RecyclerAdapterWithHF
import com.fenritra.scenemanage.base.activity.BaseListActivity
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import java.io.Serializable

/**
 * @description 创“双优”工作来源界面
 * @fileName DoubleWorkListActivity
 */
class DoubleWorkListActivity : BaseListActivity(), DoubleWorkListContract.IDoubleWorkListView {

    private val mPresenter = DoubleWorkListPresenter()

    override fun loadPresenter() {
        mPresenter.attachView(this)
    }

    override fun initView() {
        super.initView()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_double_work_list
    }

    override fun initData() {
        mPresenter.initData(intent)
        // The adapter gets the presenter's dataList itself, so the rows shown follow what the
        // presenter puts into it.
        val multiItemTypeAdapter = MultiItemTypeAdapter(this,mPresenter.dataList)
        multiItemTypeAdapter.addItemViewDelegate(DoubleWorkItem())
        mAdapter = RecyclerAdapterWithHF(multiItemTypeAdapter)
        mAdapter.setOnItemClickListener(object : RecyclerAdapterWithHF.OnItemClickListener{
            override fun onItemClick(adapter: RecyclerAdapterWithHF, vh: RecyclerView.ViewHolder, position: Int) {
                // The details screen casts the sent row to DoubleWork. Each element of dataList
                // must therefore be a Serializable DoubleWork.
                mPresenter.position = position
                val intent = Intent(this@DoubleWorkListActivity,DoubleWorkDetailsActivity::class.java)
                intent.putExtra("details",mPresenter.dataList[position] as Serializable)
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
        // The counter is reset before the request, so the response is treated as the first page.
        mPresenter.resetPageNum()
        mPresenter.getDoubleWorkRequest()
    }

    override fun dataLoadMore() {
        // The counter is advanced before the request, so the response counts as a later page.
        mPresenter.addPageNum()
        mPresenter.getDoubleWorkRequest()
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }
}
