/*
 * Shows a paged list of photo-check records, with loading handed to SceneCheckListPresenter. The
 * adapter wraps the presenter's sceneCheckList directly, so edits to that list appear once the
 * adapter is notified. A refresh resets the page number and a load-more increments it; both then
 * call getSceneCheckRequest. Tapping a row saves its position in the presenter, and later
 * ModuleListEvents edit the list at that saved index. The presenter is attached in loadPresenter
 * and detached in onDestroy.
 */
package com.fenritra.scenemanage.module.homepage.check

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.adapter.RecyclerAdapterWithHF
import com.fenritra.scenemanage.adapter.SceneCheckItem
import com.fenritra.scenemanage.base.fragment.BaseListFragment
import com.fenritra.scenemanage.model.ModuleQuery
import com.fenritra.scenemanage.model.SceneCheck
import com.fenritra.scenemanage.module.common.list.ModuleListActivity
import com.fenritra.scenemanage.utils.event.MessageEvent
import com.fenritra.scenemanage.utils.event.ModuleListEvent
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter

/**
 * 描述：拍照检查列表
 */

class SceneCheckListFragment : BaseListFragment(), SceneCheckListContract.ISceneCheckListView {
    /**
     * Created along with the fragment; this one instance owns both the list and the paging state.
     */
    private val mPresenter = SceneCheckListPresenter()

    override fun loadPresenter() {
        mPresenter.attachView(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_data_list
    }

    override fun initView(view: View): View {
        return super.initView(view)
    }

    override fun initListener() {

    }

    override fun initData() {
        // The activity's intent goes to the presenter before the adapter is built; activity!!
        // requires the fragment to be attached.
        mPresenter.initData(activity!!.intent)

        // Wraps the presenter's own list rather than a copy, so both share the same rows.
        val irvAdapter = MultiItemTypeAdapter(activity, mPresenter.sceneCheckList)
        irvAdapter.addItemViewDelegate(SceneCheckItem())
        mAdapter = RecyclerAdapterWithHF(irvAdapter)

        mAdapter!!.setOnItemClickListener(object : RecyclerAdapterWithHF.OnItemClickListener {
            override fun onItemClick(adapter: RecyclerAdapterWithHF, vh: RecyclerView.ViewHolder, position: Int) {
                // Saved for later event handling: tapping the third row stores 2, and a later
                // delete event removes index 2.
                mPresenter.position = position
                val intent = Intent(activity, SceneCheckDetailsActivity::class.java)
                // "dataType" makes the details presenter take the record from this intent instead
                // of querying the server.
                intent.putExtra("type", "dataType")
                intent.putExtra("SceneCheck", mPresenter.sceneCheckList[position])
                startActivityForResult(intent, 2)
            }
        })

        initRefresh()

        setRefresh()
    }

    /**
     * 加载数据
     */
    override fun dataRefresh() {
        // Resetting the page first makes a refresh start again from the first page.
        mPresenter.resetPageNum()
        mPresenter.getSceneCheckRequest()
    }

    /**
     * 加载更多
     */
    override fun dataLoadMore() {
        // Advances the page before the request, so the next page's rows are fetched.
        mPresenter.addPageNum()
        mPresenter.getSceneCheckRequest()
    }

    override fun otherViewClick(view: View) {

    }

    /**
     * 接收列表事件
     */
    override fun onMessageEvent(messageEvent: MessageEvent) {
        super.onMessageEvent(messageEvent)
        if (messageEvent is ModuleListEvent) {
            when (messageEvent.type) {
                "delete" -> {
                    // Uses the position saved at the last click, so the removed row is the one
                    // that was opened.
                    mPresenter.sceneCheckList.removeAt(mPresenter.position)
                    mAdapter!!.notifyItemRemovedHF(mPresenter.position)
                }
                "update" -> if (messageEvent.updateObject != null) {
                    // Removing and then inserting at the same index keeps the list order while
                    // swapping in the updated record.
                    mPresenter.sceneCheckList.removeAt(mPresenter.position)
                    mPresenter.sceneCheckList.add(mPresenter.position,messageEvent.updateObject as SceneCheck)
                    refreshAdapter()
                }
                "add" -> {
                    // The new item's place is unknown, so the whole list is reloaded.
                    setRefresh()
                }
                "query" -> if (messageEvent.moduleQuery != null) {
                    // The new filter replaces the presenter's query before the reload, so later
                    // pages also use it.
                    mPresenter.moduleQuery = messageEvent.moduleQuery as ModuleQuery
                    setRefresh()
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

    override fun onDestroy() {
        super.onDestroy()
        // Detaching drops the presenter's reference to this destroyed view.
        mPresenter.detachView()
    }
}
