/*
 * Shows a project's users as a selectable list for choosing who is responsible for a scene check,
 * and hands the chosen ones back through SelectCheckUserHelp. The presenter owns the user list and
 * the preselected list. The item delegate and the adapter are built on those same list objects, so
 * presenter updates appear once initItemData notifies the adapter. Tapping the confirm icon
 * delivers the selection to the static callback and closes the screen.
 */
package com.fenritra.scenemanage.module.homepage.check.user

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.adapter.RecyclerAdapterWithHF
import com.fenritra.scenemanage.adapter.RelationUserItem
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.base.activity.BaseListActivity
import com.fenritra.scenemanage.model.User
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter

/**
 * 功能：选择现场验收负责人
 */
internal class SelectCheckUserActivity : BaseListActivity(), SelectCheckUserContract.ISelectCheckUserView {
    private val mPresenter = SelectCheckUserPresenter()

    private lateinit var sureIv: ImageView
    private var relationUserItem: RelationUserItem? = null
    private var adapter: MultiItemTypeAdapter<User>? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_data_list
    }

    override fun loadPresenter() {
        mPresenter.attachView(this)
    }

    override fun initView() {
        super.initView()
        sureIv = findViewById(R.id.right_iv)
    }

    override fun initListener() {
        sureIv.setOnClickListener(this)
    }

    override fun initData() {
        initToolBar("选择人员", true)
        sureIv.setImageResource(R.mipmap.sure)
        sureIv.visibility = View.VISIBLE

        // Must run before the item delegate is built, because it sets the preselected list and the
        // single-selection flag read on the next lines.
        mPresenter.initData(intent)

        relationUserItem = RelationUserItem(mPresenter.userList, mPresenter.selectUserList)
        relationUserItem!!.setIsSingle(mPresenter.isSingle)
        adapter = MultiItemTypeAdapter(this, mPresenter.userList)
        adapter!!.addItemViewDelegate(relationUserItem)
        mAdapter = RecyclerAdapterWithHF(adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>)
        initRefresh()
        // Load more stays off because the user request carries no page number.
        setLoadMoreEnable(false)
        setRefresh()
        if (mPresenter.isSingle)
            hintShow("只能选一个用户哦-_-")
    }

    override fun otherViewClick(view: View) {
        if (view.id == R.id.right_iv) {
            // If no callback is registered, nothing is delivered but the screen still closes; a
            // registered wrapper clears itself after this call.
            SelectCheckUserHelp.callback?.onSelectSuccess(relationUserItem!!.getSelectedItem())
            AppManager.getAppManager().finishActivity()
        }
    }

    override fun dataRefresh() {
        // Resetting to page 1 makes the presenter clear the old users before adding the response.
        mPresenter.resetPageNum()
        mPresenter.getUserRequest()
    }

    override fun dataLoadMore() {
        mPresenter.addPageNum()
        mPresenter.getUserRequest()
    }

    override fun initItemData() {
        // Points the delegate at the current user list before the adapter redraws.
        relationUserItem!!.initData(mPresenter.userList)
        adapter!!.notifyDataSetChanged()
    }

    private fun hintShow(hint: String) {
        val snackbar = Snackbar.make(sureIv, hint, Snackbar.LENGTH_LONG)
        snackbar.show()
        snackbar.setAction("关闭") { snackbar.dismiss() }
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }
}
