/*
 * Shows the current user's locally cached drafts and lets them be reopened or deleted. The
 * activity builds a multi-type adapter over the presenter's sceneContentList, so every change to
 * that list is paired with an adapter notification. A click records the position in the presenter
 * and opens the editor that matches the draft's module, and a long click asks for confirmation
 * before deleting. A ModuleListEvent of type "add" later removes the draft at that recorded
 * position from the list, the cache and the adapter.
 */
package com.fenritra.scenemanage.module.mine

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.adapter.DraftItem
import com.fenritra.scenemanage.adapter.RecyclerAdapterWithHF
import com.fenritra.scenemanage.base.activity.BaseListActivity
import com.fenritra.scenemanage.module.homepage.condition.AddConditionActivity
import com.fenritra.scenemanage.module.homepage.log.AddLogActivity
import com.fenritra.scenemanage.module.homepage.progress.AddProgressActivity
import com.fenritra.scenemanage.utils.event.MessageEvent
import com.fenritra.scenemanage.utils.event.ModuleListEvent
import com.garlerix.libview.dialog.SureDialog
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter

/**
 * 我的草稿
 */
class MyDraftActivity: BaseListActivity(), MyDraftContract.IMyDraftView {
    private val mPresenter = MyDraftPresenter()

    override fun loadPresenter() {
        mPresenter.attachView(this)
    }

    override fun initView() {
        super.initView()
    }

    override fun initData() {
        initToolBar("我的草稿", true)

        mPresenter.initData(intent)

        val dataAdapter = MultiItemTypeAdapter(this, mPresenter.sceneContentList)
        dataAdapter.addItemViewDelegate(DraftItem())
        mAdapter = RecyclerAdapterWithHF(dataAdapter)
        mAdapter.setOnItemClickListener(object : RecyclerAdapterWithHF.OnItemClickListener {
            override fun onItemClick(adapter: RecyclerAdapterWithHF, vh: RecyclerView.ViewHolder, position: Int) {
                // Stored so onMessageEvent can remove this same entry once the editor reports
                // back.
                mPresenter.position = position
                val intent: Intent? = when (mPresenter.sceneContentList[position].module) {
                    "现场工况" -> {
                        // Within the 现场工况 module, type JD opens the progress editor and any other
                        // type opens the condition editor; both receive the draft under
                        // "condition".
                        val intent = if (mPresenter.sceneContentList[position].type == "JD") {
                            //进度填报
                            Intent(this@MyDraftActivity, AddProgressActivity::class.java)
                        } else {
                            //现场
                            Intent(this@MyDraftActivity, AddConditionActivity::class.java)
                        }
                        intent.putExtra("condition", mPresenter.sceneContentList[position])
                        intent
                    }
                    "项目日志" -> {
                        val intent = Intent(this@MyDraftActivity, AddLogActivity::class.java)
                        // The log editor also gets type "addType" along with the draft under
                        // "log".
                        intent.putExtra("type", "addType")
                        intent.putExtra("log", mPresenter.sceneContentList[position])
                        intent
                    }
                    else -> null
                }
                startActivity(intent)
            }
        })
        mAdapter.setOnItemLongClickListener(object : RecyclerAdapterWithHF.OnItemLongClickListener {
            override fun onItemLongClick(adapter: RecyclerAdapterWithHF, vh: RecyclerView.ViewHolder, position: Int) {
                deleteDialog(position)
            }
        })

        // 设置刷新
        initRefresh()
        // getMyDraft reads the whole cached list each time and does not use the page number, and
        // load-more is turned off just below.
        setRefresh()
        // 设置加载更多
        setLoadMoreEnable(false)

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_data_list
    }

    override fun initListener() {}

    override fun otherViewClick(view: View) {}

    private fun deleteDialog(position: Int) {
        val builder = SureDialog(this)
        builder.setISureDialogBack(object : SureDialog.ISureDialogBack {
            override fun sure() {
                // The entry is removed from the list first because delete writes the list as it
                // stands back to the cache; the adapter is told last.
                mPresenter.sceneContentList.removeAt(position)
                mPresenter.delete(position)
                adapterRemove(position)
            }
        })
        builder.show()
    }

    /**
     * 移除列表项
     */
    override fun adapterRemove(position: Int) {
        mAdapter.notifyItemRemovedHF(position)
    }

    override fun dataRefresh() {
        mPresenter.resetPageNum()
        mPresenter.getMyDraft()
    }

    override fun dataLoadMore() {
        mPresenter.addPageNum()
        mPresenter.getMyDraft()
    }

    /**
     * 接收Event
     */
    override fun onMessageEvent(messageEvent: MessageEvent) {
        super.onMessageEvent(messageEvent)

        // Uses the position saved by the last item click, so the removed entry is the draft that
        // was opened, as long as the list has not changed since.
        if (messageEvent is ModuleListEvent && messageEvent.type == "add") {
            mPresenter.sceneContentList.removeAt(mPresenter.position)
            mPresenter.delete(mPresenter.position)
            adapterRemove(mPresenter.position)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        mPresenter.detachView()
    }
}
