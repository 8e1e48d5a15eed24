/*
 * Shows progress records as a paged list backed by the presenter's conditionList. Refresh resets
 * the page number and load-more increments it; both then call getProgressRequest. Tapping a row
 * stores its index in the presenter and opens ProgressDetailActivity with the full Condition
 * ("dataType"). ModuleListEvents from EventBus keep the list in step: "add" and "query" reload,
 * while "delete" and "update" change the row at the stored index.
 */
package com.fenritra.scenemanage.module.homepage.progress

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.adapter.ProgressItem
import com.fenritra.scenemanage.adapter.RecyclerAdapterWithHF
import com.fenritra.scenemanage.base.fragment.BaseListFragment
import com.fenritra.scenemanage.model.Condition
import com.fenritra.scenemanage.module.common.list.ModuleListActivity
import com.fenritra.scenemanage.utils.event.MessageEvent
import com.fenritra.scenemanage.utils.event.ModuleListEvent
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter

class ProgressListFragment : BaseListFragment(), ProgressListContract.IProgressListView {
    /**
     * Attached in loadPresenter and detached in onDestroy.
     */
    private val mPresenter = ProgressListPresenter()

    override fun getLayoutId(): Int {
        return R.layout.fragment_data_list
    }

    override fun loadPresenter() {
        mPresenter.attachView(this)
    }

    override fun initView(view: View): View {
        return super.initView(view)
    }

    override fun initListener() {
    }

    override fun otherViewClick(v: View) {}

    override fun initData() {
        // The presenter reads the host activity's Intent before the adapter is built.
        mPresenter.initData(activity!!.intent)
        // The adapter wraps the presenter's own conditionList, so edits to that list show once the
        // adapter is notified.
        val multiItemTypeAdapter = MultiItemTypeAdapter<Condition>(activity, mPresenter.conditionList)
        multiItemTypeAdapter.addItemViewDelegate(ProgressItem())
        mAdapter = RecyclerAdapterWithHF(multiItemTypeAdapter)
        mAdapter.setOnItemClickListener(object : RecyclerAdapterWithHF.OnItemClickListener {
            override fun onItemClick(adapter: RecyclerAdapterWithHF, vh: RecyclerView.ViewHolder, i: Int) {
                // Later "delete" and "update" events act on this stored index.
                mPresenter.position = i
                val intent = Intent(activity, ProgressDetailActivity::class.java)
                intent.putExtra("type", "dataType")
                intent.putExtra("condition", mPresenter.conditionList[i])
                // Opened with request code 2, carrying the whole Condition so the detail screen
                // skips the by-id fetch.
                startActivityForResult(intent, 2)
            }
        })
        initRefresh()
        setRefresh()
    }

    override fun dataRefresh() {
        // The page number is reset before the request, so a refresh starts from the first page.
        mPresenter.resetPageNum()
        mPresenter.getProgressRequest()
    }

    override fun dataLoadMore() {
        // The page number is raised before the request, so the next page is appended.
        mPresenter.addPageNum()
        mPresenter.getProgressRequest()
    }

    override fun onMessageEvent(messageEvent: MessageEvent) {
        super.onMessageEvent(messageEvent)
        if (messageEvent is ModuleListEvent) {
            val moduleListEvent = messageEvent
            when (moduleListEvent.type) {
                "add" -> {
                    setRefresh()
                }
                "delete" -> {
                    // Example: the user opened row 3 and deleted it in detail; index 3 is removed
                    // from the list and the adapter is told that position went away.
                    mPresenter.conditionList.removeAt(mPresenter.position)
                    mAdapter.notifyItemRemovedHF(mPresenter.position)
                }
                "update" -> if (moduleListEvent.updateObject != null) {
                    // The edited Condition replaces the old one at the same index, keeping row
                    // order.
                    mPresenter.conditionList.removeAt(mPresenter.position)
                    mPresenter.conditionList.add(mPresenter.position, moduleListEvent.updateObject as Condition)
                    refreshAdapter()
                }
                "query" -> if (moduleListEvent.moduleQuery != null) {
                    // A new filter replaces the presenter's query, and the list reloads with it.
                    mPresenter.moduleQuery = moduleListEvent.moduleQuery!!
                    setRefresh()
                }
            }
        }
    }

    override fun noticeDismiss() {
        (activity as ModuleListActivity?)!!.noticeDismiss()
    }

    override fun noticeShow(info: String) {
        (activity as ModuleListActivity?)!!.noticeShow(info)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The view is detached after the base teardown, so late callbacks stop reaching this
        // fragment.
        mPresenter.detachView()
    }
}
