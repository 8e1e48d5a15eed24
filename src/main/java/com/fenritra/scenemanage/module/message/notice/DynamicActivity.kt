/*
 * Shows the work-activity list in a refreshable RecyclerView backed by the presenter's
 * dynamicList. initData sets the toolbar, wraps a MultiItemTypeAdapter with a single DynamicItem
 * delegate in RecyclerAdapterWithHF, wires item clicks and starts the first refresh.
 * Pull-to-refresh resets the presenter's page number and load-more advances it, each before the
 * same request. A tap marks the entry read and opens a detail screen chosen by messageSource.
 */
package com.fenritra.scenemanage.module.message.notice

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.adapter.DynamicItem
import com.fenritra.scenemanage.adapter.RecyclerAdapterWithHF
import com.fenritra.scenemanage.base.activity.BaseListActivity
import com.fenritra.scenemanage.module.homepage.browse.BrowseDetailsActivity
import com.fenritra.scenemanage.module.homepage.condition.ConditionDetailsActivity
import com.fenritra.scenemanage.module.homepage.topic.TopicDetailsActivity
import com.fenritra.scenemanage.module.message.notice.DynamicContract.IDynamicView
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter

class DynamicActivity : BaseListActivity(), IDynamicView {

    private var mPresenter = DynamicPresenter()

    override fun loadPresenter() {
        mPresenter.attachView(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_data_list
    }

    override fun initView() {
        super.initView()

    }

    override fun initListener() {

    }

    override fun initData() {
        initToolBar("工作动态", true)

        mPresenter.initData(intent)

        //初始化adapter
        val adapter = MultiItemTypeAdapter(this, mPresenter.dynamicList)
        adapter.addItemViewDelegate(DynamicItem())
        mAdapter = RecyclerAdapterWithHF(adapter)

        mAdapter.setOnItemClickListener(object : RecyclerAdapterWithHF.OnItemClickListener {
            override fun onItemClick(adapter: RecyclerAdapterWithHF, vh: RecyclerView.ViewHolder, position: Int) {
                // The click position is used as a direct index into dynamicList.
                val dynamic = mPresenter.dynamicList[position]
                // The read mark is sent before navigating, even when the entry's type cannot be
                // opened.
                mPresenter.setDynamicSee(dynamic.messageId)
                val intent : Intent

                // Each known messageSource picks a detail activity; the two that open
                // NoticeDetailsActivity differ only in the noticeType extra.
                when(dynamic.messageSource){
                    "TZ" -> {
                        intent = Intent(this@DynamicActivity,NoticeDetailsActivity::class.java)
                        intent.putExtra("noticeType", "T")
                    }
                    "GK" -> {
                        intent = Intent(this@DynamicActivity, ConditionDetailsActivity::class.java)
                    }
                    "GG" ->{
                        intent =  Intent(this@DynamicActivity, NoticeDetailsActivity::class.java)
                        intent.putExtra("noticeType", "G")
                    }
                    "MXPL" ->{
                        intent = Intent(this@DynamicActivity, BrowseDetailsActivity::class.java)
                    }
                    "WT" ->{
                        intent = Intent(this@DynamicActivity, TopicDetailsActivity::class.java)
                    }
                    else ->{
                        // Unknown sources show a toast and return without starting anything.
                        toast("不支持查看的类型...")
                        return
                    }
                }
                // Every opened target gets the same three extras: projectId, the fixed type marker
                // and the source record id.
                intent.putExtra("projectId", dynamic.projectId)
                intent.putExtra("type", "getByIdType")
                intent.putExtra("id", dynamic.messageSourceId)
                startActivity(intent)

            }
        })

        initRefresh()

        setRefresh()
    }

    override fun dataRefresh() {
        // Refresh resets the page counter before requesting, so the presenter treats the response
        // as the first page.
        mPresenter.resetPageNum()
        mPresenter.getDynamicRequest()
    }

    override fun dataLoadMore() {
        // Load-more advances the page counter first, so the request asks for the next page.
        mPresenter.addPageNum()
        mPresenter.getDynamicRequest()
    }

    override fun otherViewClick(view: View) {}

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }
}
