/*
 * Shows a paged list of logs inside ModuleListActivity, while LogListPresenter owns the list, the
 * query and the paging state. initData first seeds the presenter from the host activity's intent,
 * which also loads cached logs. It then wraps a multi-type adapter over the presenter's own list
 * in a header/footer adapter and starts a refresh. Refresh and load-more reset or advance the page
 * before re-requesting. A click stores the tapped position in the presenter, and later "delete"
 * and "update" events edit the row at that index.
 */
package com.fenritra.scenemanage.module.homepage.log

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.adapter.LogItem
import com.fenritra.scenemanage.adapter.RecyclerAdapterWithHF
import com.fenritra.scenemanage.base.fragment.BaseListFragment
import com.fenritra.scenemanage.model.Log
import com.fenritra.scenemanage.model.ModuleQuery
import com.fenritra.scenemanage.module.common.list.ModuleListActivity
import com.fenritra.scenemanage.utils.event.MessageEvent
import com.fenritra.scenemanage.utils.event.ModuleListEvent
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import java.io.Serializable

/**
 * 日志列表
 */
class LogListFragment : BaseListFragment(), LogListContract.ILogListView {

    /**
     * The adapter is built directly over mPresenter.logList, so whatever the presenter adds or
     * removes appears after refreshAdapter.
     */
    private val mPresenter = LogListPresenter()

    override fun loadPresenter() {
        mPresenter.attachView(this)
    }

    override fun initView(view: View): View {
        return super.initView(view)
    }

    override fun initData() {
        // Runs before the adapter is built so cached logs are already in logList; the intent must
        // carry type, module and moduleType.
        mPresenter.initData(activity!!.intent)
        val mAdapter = MultiItemTypeAdapter(activity, mPresenter.logList)
        mAdapter.addItemViewDelegate(LogItem())

        this.mAdapter = RecyclerAdapterWithHF(mAdapter)
        this.mAdapter.setOnItemClickListener(object : RecyclerAdapterWithHF.OnItemClickListener {
            override fun onItemClick(adapter: RecyclerAdapterWithHF, vh: RecyclerView.ViewHolder, position: Int) {
                // Remembered so a later "delete" or "update" event from the details screen edits
                // this same row.
                mPresenter.position = position
                val intent = Intent(activity, LogDetailsActivity::class.java)
                intent.putExtra("type", "dataType")
                intent.putExtra("log", mPresenter.logList[position] as Serializable)
                startActivityForResult(intent, 2)
            }
        })

        initRefresh()

        setRefresh()
    }

    override fun initListener() {

    }

    override fun otherViewClick(view: View) {

    }

    override fun dataRefresh() {
        mPresenter.resetPageNum()
        mPresenter.getLogRequest()
    }

    override fun dataLoadMore() {
        mPresenter.addPageNum()
        mPresenter.getLogRequest()
    }

    override fun onMessageEvent(messageEvent: MessageEvent) {
        super.onMessageEvent(messageEvent)

        when (messageEvent) {
            is ModuleListEvent -> {
                when (messageEvent.type) {
                    "add" -> {
                        setRefresh()
                    }
                    "delete" -> {
                        // Removes the row last clicked, e.g. after clicking row 3 a delete event
                        // removes logList[3] and tells the wrapped adapter about that index.
                        mPresenter.logList.removeAt(mPresenter.position)
                        mAdapter.notifyItemRemovedHF(mPresenter.position)
                    }
                    "update" -> {
                        // A missing updateObject ends handling and leaves the list unchanged.
                        messageEvent.updateObject ?: return
                        mPresenter.logList.removeAt(mPresenter.position)
                        mPresenter.logList.add(mPresenter.position, messageEvent.updateObject as Log)
                        refreshAdapter()
                    }
                    "query" -> {
                        messageEvent.moduleQuery ?: return
                        // The new query replaces all filters, and setRefresh reloads from the
                        // first page.
                        mPresenter.moduleQuery = messageEvent.moduleQuery as ModuleQuery
                        setRefresh()
                    }
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_data_list
    }

    /**
     * Assumes the host activity is ModuleListActivity; any other host fails the cast.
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
