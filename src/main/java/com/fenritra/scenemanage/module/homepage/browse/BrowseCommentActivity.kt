/*
 * Shows a refreshable list of comments for one browse item, with paging turned off at the start.
 * The presenter owns the comment list and the request paging. The activity only wires the adapter,
 * forwards refresh and load-more to the presenter, and applies list edits. A tapped row's index is
 * stored in the presenter. Later "update" and "delete" events from the details screen act on that
 * stored index.
 */
package com.fenritra.scenemanage.module.homepage.browse

import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.adapter.BrowseCommentItem
import com.fenritra.scenemanage.adapter.RecyclerAdapterWithHF
import com.fenritra.scenemanage.base.activity.BaseListActivity
import com.fenritra.scenemanage.model.BrowseComment
import com.fenritra.scenemanage.utils.event.MessageEvent
import com.fenritra.scenemanage.utils.event.ModuleListEvent
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter

import java.io.Serializable

class BrowseCommentActivity : BaseListActivity(), BrowseCommentContract.IBrowseCommentView {

    /**
     * Created eagerly, attached in loadPresenter and detached in onDestroy, so view callbacks only
     * reach this activity while it is alive.
     */
    private val mPresenter = BrowseCommentPresenter()

    override fun loadPresenter() {
        mPresenter.attachView(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_data_list
    }

    override fun initView() {
        super.initView()
    }

    override fun otherViewClick(view: View) {
    }

    override fun initData() {
        initToolBar("评论", true)
        // Must come before any request: it fills the presenter's lateinit browse, which
        // getCommentRequest reads for the model id.
        mPresenter.initData(intent)
        // The adapter is built over the presenter's commentList, which the presenter fills and
        // then tells the view to refresh.
        val multiItemTypeAdapter = MultiItemTypeAdapter(this, mPresenter.commentList)
        multiItemTypeAdapter.addItemViewDelegate(BrowseCommentItem())
        mAdapter = RecyclerAdapterWithHF(multiItemTypeAdapter)
        mAdapter.setOnItemClickListener(object : RecyclerAdapterWithHF.OnItemClickListener {
            override fun onItemClick(adapter: RecyclerAdapterWithHF, vh: RecyclerView.ViewHolder, position: Int) {
                // Remembered so that a later "update" or "delete" event edits this same row.
                mPresenter.position = position
                val intent = Intent(this@BrowseCommentActivity, BrowseDetailsActivity::class.java)
                intent.putExtra("type", "dataType")
                // The clicked comment travels as a Serializable extra, and the result is requested
                // with code 2.
                intent.putExtra("comment", (mPresenter.commentList[position] as Serializable))
                startActivityForResult(intent, 2)
            }
        })
        initRefresh()
        setRefresh()
        setLoadMoreEnable(false)
    }

    override fun initListener() {
    }

    override fun adapterRemove(position: Int) {
        mAdapter.notifyItemRemovedHF(position)
    }

    override fun dataRefresh() {
        // Resetting the page first makes the presenter's pageNum == 1 branch clear the old rows.
        mPresenter.resetPageNum()
        mPresenter.getCommentRequest()
    }

    override fun dataLoadMore() {
        mPresenter.addPageNum()
        mPresenter.getCommentRequest()
    }

    override fun onMessageEvent(messageEvent: MessageEvent) {
        super.onMessageEvent(messageEvent)
        if (messageEvent is ModuleListEvent) {
            when (messageEvent.type) {
                "add" -> {
                    setRefresh()
                }
                "update" -> {
                    if (messageEvent.updateObject != null) {
                        // Replaces the row in place and relies on the stored position still being
                        // in range for the current list.
                        mPresenter.commentList.removeAt(mPresenter.position)
                        mPresenter.commentList.add(mPresenter.position, messageEvent.updateObject as BrowseComment)
                        refreshAdapter()
                    }
                }
                "delete" -> {
                    // Removes the row from the data and notifies the header/footer adapter, so
                    // only that row animates out.
                    mPresenter.commentList.removeAt(mPresenter.position)
                    mAdapter.notifyItemRemovedHF(mPresenter.position)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }
}
