/*
 * Version picker: the presenter fills versionList, the activity lists it, and the tapped item is
 * returned to the caller. initData builds the adapter over the presenter's list, sets the click
 * handler, then starts a refresh. Both refresh and load-more call getVersionRequest.
 */
package com.fenritra.scenemanage.module.homepage.panorama

import android.view.View
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.adapter.RecyclerAdapterWithHF
import com.fenritra.scenemanage.adapter.VersionChangeItem
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.base.activity.BaseListActivity
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import java.io.Serializable

class VersionChangeActivity : BaseListActivity(), VersionChangeContract.IVersionChangeView {

    /**
     * Attached in loadPresenter and detached in onDestroy.
     */
    private val mPresenter = VersionChangePresenter()

    override fun loadPresenter() {
        mPresenter.attachView(this)
    }

    override fun getLayoutId(): Int = R.layout.activity_data_list

    override fun initView() {
        super.initView()
    }

    override fun initListener() {

    }

    override fun initData() {
        initToolBar("选择版本", true)
        val adapter = MultiItemTypeAdapter(this, mPresenter.versionList)
        adapter.addItemViewDelegate(VersionChangeItem())
        mAdapter = RecyclerAdapterWithHF(adapter)
        mAdapter.setOnItemClickListener { _, _, position ->
            intent.putExtra("panorama", mPresenter.versionList.get(position) as Serializable)
            setResult(1, intent)
            AppManager.getAppManager().finishActivity();
        }
        initRefresh()
        setLoadMoreEnable(false)
        setRefresh()
    }

    override fun otherViewClick(view: View) {

    }

    override fun dataRefresh() {
        mPresenter.getVersionRequest()
    }

    override fun dataLoadMore() {
        mPresenter.getVersionRequest()
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }
}
