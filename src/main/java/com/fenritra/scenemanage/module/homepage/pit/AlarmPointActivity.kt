/*
 * Shows a refreshable list of points loaded by AlarmPointPresenter, and opens a point's detail
 * screen when a row is tapped. The adapter wraps the presenter's own pointList, so the presenter
 * fills that list and then asks this view to refresh it. The presenter must be attached in
 * loadPresenter before initData runs, because initData reaches the view through it.
 */
package com.fenritra.scenemanage.module.homepage.pit

import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.adapter.PointListAdapter
import com.fenritra.scenemanage.adapter.RecyclerAdapterWithHF
import com.fenritra.scenemanage.base.activity.BaseListActivity
import com.fenritra.scenemanage.module.homepage.pit.point.PointActivity
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter

import java.io.Serializable

class AlarmPointActivity : BaseListActivity(), AlarmPointContract.IAlarmPointView {

    private val mPresenter = AlarmPointPresenter()

    override fun loadPresenter() {
        mPresenter.attachView(this)
    }

    override fun initView() {
        super.initView()
    }

    override fun initData() {
        // Reads the intent extras and sets the toolbar title before any request is made.
        mPresenter.initData(intent)
        val adapter = MultiItemTypeAdapter(this@AlarmPointActivity, mPresenter.pointList)
        adapter.addItemViewDelegate(PointListAdapter())
        mAdapter = RecyclerAdapterWithHF(adapter)
        mAdapter.setOnItemClickListener(object : RecyclerAdapterWithHF.OnItemClickListener {
            override fun onItemClick(adapter: RecyclerAdapterWithHF, vh: RecyclerView.ViewHolder, position: Int) {
                val intent = Intent(this@AlarmPointActivity, PointActivity::class.java)
                intent.putExtra("type", "dataType")
                // The position indexes pointList directly, and each Point is passed as
                // Serializable under "point" with type "dataType".
                intent.putExtra("point", mPresenter.pointList[position] as Serializable)
                startActivity(intent)
            }
        })
        initRefresh()
        setRefresh()
        // Only pull-to-refresh loads data, because load-more is turned off.
        setLoadMoreEnable(false)
    }

    override fun initListener() {
    }

    override fun otherViewClick(view: View) {
    }

    override fun dataRefresh() {
        mPresenter.resetPageNum()
        mPresenter.getAlarmPointRequest()
    }

    override fun dataLoadMore() {
        mPresenter.addPageNum()
        mPresenter.getAlarmPointRequest()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_alarm_point
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the presenter's reference to this view when the screen is destroyed.
        mPresenter.detachView()
    }

}
