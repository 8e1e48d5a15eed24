/*
 * Shows the paged acceptance list held by AcceptanceListPresenter and opens the detail screen for
 * a tapped row. It keeps the list in step through ModuleListEvent messages. Refresh resets the
 * presenter's page number before requesting, and load-more advances it. The tapped row's index is
 * stored in the presenter's position field, and the "delete" and "update" events edit the list at
 * that index. Notices are forwarded to the host activity, which must be a ModuleListActivity.
 */
package com.fenritra.scenemanage.module.homepage.acceptance

import android.content.Intent
import android.view.View
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.adapter.AcceptanceItem
import com.fenritra.scenemanage.adapter.RecyclerAdapterWithHF
import com.fenritra.scenemanage.base.fragment.BaseListFragment
import com.fenritra.scenemanage.model.Acceptance
import com.fenritra.scenemanage.model.ModuleQuery
import com.fenritra.scenemanage.module.common.list.ModuleListActivity
import com.fenritra.scenemanage.utils.event.MessageEvent
import com.fenritra.scenemanage.utils.event.ModuleListEvent
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter

class AcceptanceListFragment : BaseListFragment(), AcceptanceListContract.IAcceptanceListView {

    private val mPresenter = AcceptanceListPresenter()

    override fun loadPresenter() {
        mPresenter.attachView(this)
    }

    override fun initView(view: View): View {
        return super.initView(view)
    }

    override fun initListener() {
    }

    override fun initData() {
        // The presenter reads the host activity's intent before the adapter is built. The adapter
        // is given the presenter's list itself, so later edits to acceptanceList show once the
        // adapter is notified.
        mPresenter.initData(this@AcceptanceListFragment.activity!!.intent)
        val adapter = MultiItemTypeAdapter(this.activity, mPresenter.acceptanceList)
        adapter.addItemViewDelegate(AcceptanceItem())
        mAdapter = RecyclerAdapterWithHF(adapter)
        // Saves the tapped index first so later events know which row to change. The detail screen
        // gets the whole Acceptance as "dataType" and needs no fetch.
        mAdapter.setOnItemClickListener { _, _, position ->
            mPresenter.position = position
            startActivityForResult(Intent(this@AcceptanceListFragment.activity, AcceptanceDetailsActivity::class.java)
                    .putExtra("type","dataType")
                    .putExtra("acceptance", mPresenter.acceptanceList[position]), 2)
        }
        initRefresh()
        setRefresh()
    }

    override fun otherViewClick(view: View) {

    }

    override fun dataRefresh() {
        mPresenter.resetPageNum()
        mPresenter.getAcceptanceRequest()
    }

    override fun dataLoadMore() {
        mPresenter.addPageNum()
        mPresenter.getAcceptanceRequest()
    }

    override fun onMessageEvent(messageEvent: MessageEvent) {
        super.onMessageEvent(messageEvent)
        if (messageEvent is ModuleListEvent){
            when(messageEvent.type){
                "delete" -> {
                    // Removes the row saved on the last tap, then notifies through the
                    // header/footer-aware wrapper.
                    mPresenter.acceptanceList.removeAt(mPresenter.position)
                    mAdapter.notifyItemRemovedHF(mPresenter.position)
                }
                "update" -> {
                    if (messageEvent.updateObject != null){
                        // Swaps the edited object into the same slot. A null updateObject leaves
                        // the list as it was.
                        mPresenter.acceptanceList.removeAt(mPresenter.position)
                        mPresenter.acceptanceList.add(mPresenter.position, messageEvent.updateObject as Acceptance)
                        refreshAdapter()
                    }
                }
                "add" ->{
                    // Reloads through setRefresh rather than inserting the new record locally.
                    setRefresh()
                }
                "query" -> {
                    if (messageEvent.moduleQuery != null){
                        // Stores the new filter on the presenter, then reloads. A null query is
                        // ignored.
                        mPresenter.moduleQuery = messageEvent.moduleQuery as ModuleQuery
                        setRefresh()
                    }
                }
            }
        }
    }


    override fun noticeDismiss() {
        (activity as ModuleListActivity).noticeDismiss()
    }

    override fun noticeShow(info: String) {
        (activity as ModuleListActivity).noticeShow(info)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_data_list
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches after the base teardown so the presenter drops its reference to this view.
        mPresenter.detachView()
    }
}
