/*
 * Shows a paged list of change records drawn from the presenter's changeList, and opens the
 * details screen when a row is tapped. Pull-to-refresh resets the page counter and load-more
 * advances it; both then call getChangeRequest. ModuleListEvents keep the list in step with work
 * done on other screens. "add" and "query" trigger a refresh, while "update" and "delete" act on
 * the row at the presenter's stored position. The presenter is attached in loadPresenter and
 * detached in onDestroy.
 */
package com.fenritra.scenemanage.module.homepage.change

import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.adapter.ChangeItem
import com.fenritra.scenemanage.adapter.RecyclerAdapterWithHF
import com.fenritra.scenemanage.base.fragment.BaseListFragment
import com.fenritra.scenemanage.model.Change
import com.fenritra.scenemanage.module.common.list.ModuleListActivity
import com.fenritra.scenemanage.utils.event.MessageEvent
import com.fenritra.scenemanage.utils.event.ModuleListEvent
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter

/**
 * ===========================================================
 * 描    述：变更列表
 * ===========================================================
 */
class ChangeListFragment: BaseListFragment(), ChangeListContract.IChangeListView {
    override fun getLayoutId(): Int = R.layout.fragment_data_list

    /**
     * The presenter's changeList is the adapter's backing list, so any change to it shows after
     * the adapter is notified.
     */
    private val mPresenter = ChangeListPresenter()

    override fun loadPresenter() {
        mPresenter.attachView(this)
    }

    override fun initView(view: View): View {
        return super.initView(view)
    }

    override fun initData() {
        // The presenter loads cached rows into changeList here, so this must run before the
        // adapter is built for those rows to appear at once.
        mPresenter.initData(activity!!.intent)
        mAdapter = RecyclerAdapterWithHF(MultiItemTypeAdapter(activity, mPresenter.changeList).apply {
            addItemViewDelegate(ChangeItem())
        })
        mAdapter!!.onItemClickListener = object: RecyclerAdapterWithHF.OnItemClickListener {
            override fun onItemClick(adapter: RecyclerAdapterWithHF, vh: RecyclerView.ViewHolder, position: Int) {
                // Stores the tapped row so later "update" or "delete" events from the details
                // screen act on this index.
                mPresenter.position = position
                val intent = Intent(activity, ChangeDetailsActivity::class.java)
                intent.putExtra("type", "dataType")
                // The details screen reads this record back with getSerializableExtra on its
                // "dataType" path.
                intent.putExtra("change", mPresenter.changeList[position])
                startActivityForResult(intent, 2)
            }
        }
        initRefresh()
        setRefresh()
    }

    override fun initListener() {
    }

    override fun otherViewClick(view: View) {
    }

    override fun dataRefresh() {
        // Goes back to the first page. The presenter clears old rows only when the page-1 response
        // arrives, so they stay visible until then.
        mPresenter.resetPageNum()
        mPresenter.getChangeRequest()
    }

    override fun dataLoadMore() {
        // The page number advances before the request, and for pages after the first the presenter
        // sends the last held row's id as lastId.
        mPresenter.addPageNum()
        mPresenter.getChangeRequest()
    }

    override fun onMessageEvent(messageEvent: MessageEvent) {
        super.onMessageEvent(messageEvent)
        if (messageEvent is ModuleListEvent) {
            when(messageEvent.type) {
                "add" -> {
                    setRefresh()
                }
                "update" -> {
                    if (messageEvent.updateObject != null) {
                        // Removing and then inserting at the same index swaps the record in place.
                        // For example, if row 3 was tapped, row 3 becomes the updated object and
                        // the order is kept.
                        mPresenter.changeList.removeAt(mPresenter.position)
                        mPresenter.changeList.add(mPresenter.position, messageEvent.updateObject as Change)
                        refreshAdapter()
                    }
                }
                "delete" -> {
                    mPresenter.changeList.removeAt(mPresenter.position)
                    // Only the single removed item is announced to the adapter rather than
                    // rebuilding the whole list.
                    mAdapter!!.notifyItemRemovedHF(mPresenter.position)
                }
                "query" -> {
                    if (messageEvent.moduleQuery != null) {
                        // The new query replaces the old one completely, including its type and
                        // moduleType, which also decide the cache key.
                        mPresenter.moduleQuery = messageEvent.moduleQuery!!
                        setRefresh()
                    }
                }
            }
        }
    }

    /**
     * The host activity must be a ModuleListActivity, or this cast throws.
     */
    override fun noticeDismiss() {
        (activity as ModuleListActivity).noticeDismiss()
    }

    override fun noticeShow(info: String) {
        (activity as ModuleListActivity).noticeShow(info)
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }

}
