/*
 * Shows a read-only list of comments passed in through the launching Intent, with pull-to-refresh
 * that ends at once and load-more turned off. The activity owns the adapter, while
 * CommentListPresenter owns the list it displays and drives the view through ICommentListView.
 */
package com.fenritra.scenemanage.module.comment

import android.view.View
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.adapter.ConditionCommentItem
import com.fenritra.scenemanage.adapter.RecyclerAdapterWithHF
import com.fenritra.scenemanage.base.activity.BaseListActivity
import com.garlerix.libview.dialog.MyDialog
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter

class CommentListActivity : BaseListActivity(), CommentListContract.ICommentListView {

    private val mPresenter = CommentListPresenter()

    override fun loadPresenter() {
        mPresenter.attachView(this)
    }

    override fun initView() {
        super.initView()
    }

    override fun initData() {
        initToolBar("全部评论", true)
        // The adapter reads the presenter's commentList directly, so it must be created before
        // mPresenter.initData fills that list and calls refreshAdapter on this view.
        mAdapter = RecyclerAdapterWithHF(MultiItemTypeAdapter(this, mPresenter.commentList).apply {
            addItemViewDelegate(ConditionCommentItem())
        })
        mPresenter.initData(intent)

        initRefresh()
        setLoadMoreEnable(false)
    }

    override fun initListener() {

    }

    override fun otherViewClick(view: View) {

    }

    override fun dataLoadMore() {

    }

    override fun adapterRemove(position: Int) {
        mAdapter!!.notifyItemRemovedHF(position)
    }

    /**
     * Nothing is fetched again because the list only comes from the Intent, so a refresh just
     * ends.
     */
    override fun dataRefresh() {
        setRefreshComplete()
    }


    /**
     * Confirming passes the row position to the presenter; cancelling closes the dialog with no
     * action.
     */
    private fun deleteDialog(position: Int) {
        val dialog = MyDialog(this)
        dialog.setTitle("删除提示")
        dialog.setContent("是否删除？")
        dialog.setIMyDialogBack(object : MyDialog.IMyDialogBack {
            override fun sure() {
                mPresenter.deleteCommentRequest(position)
            }

            override fun cancel() {

            }
        })
        dialog.show()
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_data_list
    }


    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }


}
