/*
 * Lists video files from the local recording folder and opens a tapped file with an intent built
 * by FileUtils. The adapter wraps the presenter's fileList directly, and each pull-to-refresh
 * rescans the folder through the presenter. Load-more is switched off and dataLoadMore is empty,
 * so refresh is the only way the list changes.
 */
package com.fenritra.scenemanage.module.homepage.monitor

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.adapter.LocalRecordAdapter
import com.fenritra.scenemanage.adapter.RecyclerAdapterWithHF
import com.fenritra.scenemanage.base.activity.BaseListActivity
import com.garlerix.libutils.common.FileUtils
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import java.io.File

/**
 * Description :本地录像列表界面
 */
class LocalVideoActivity : BaseListActivity(), LocalVideoContract.IPlayLocalRecordView {

    private val mPresenter = LocalVideoPresenter()

    override fun loadPresenter() {
        mPresenter.attachView(this)
    }

    override fun initView() {
        super.initView()
    }

    override fun initListener() {
    }

    override fun initData() {
        initToolBar("查看本地录像", true)
        val multiItemTypeAdapter = MultiItemTypeAdapter<File>(this,mPresenter.fileList)
        multiItemTypeAdapter.addItemViewDelegate(LocalRecordAdapter())
        mAdapter = RecyclerAdapterWithHF(multiItemTypeAdapter)
        mAdapter.setOnItemClickListener(object : RecyclerAdapterWithHF.OnItemClickListener{
            override fun onItemClick(adapter: RecyclerAdapterWithHF, vh: RecyclerView.ViewHolder, position: Int) {
                // The tapped file's path is handed to FileUtils, and the returned intent is
                // started to play it.
                val file = mPresenter.fileList[position].path
                startActivity(FileUtils.getOpenFileIntent(this@LocalVideoActivity,file))
            }
        })

        initRefresh()
        setLoadMoreEnable(false)
        setRefresh()
    }

    override fun otherViewClick(view: View) {
    }

    override fun dataRefresh() {
        // Every refresh rescans the folder from scratch.
        mPresenter.getFileData()
    }

    override fun dataLoadMore() {
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_data_list
    }
}
