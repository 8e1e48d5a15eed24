/*
 * Screen for picking users: the presenter reads the caller's extras, its shared userList and
 * selectUserList feed a single item delegate, and refresh drives the user requests. When the
 * confirm icon is tapped, the current selection goes to the callback held by RelationUserHelp and
 * the activity closes. The presenter is attached in loadPresenter and detached in onDestroy.
 */
package com.fenritra.scenemanage.module.task.user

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

class RelationUserActivity : BaseListActivity(), RelationUserContract.IRelationUserView {

    private val mPresenter = RelationUserPresenter()
    private lateinit var sureIv: ImageView
    private var adapter: MultiItemTypeAdapter<User>? = null
    private var relationUserItem: RelationUserItem? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_data_list
    }

    override fun initView() {
        super.initView()
        sureIv = findViewById(R.id.right_iv)
    }

    override fun loadPresenter() {
        mPresenter.attachView(this)
    }

    override fun initListener() {
        sureIv.setOnClickListener(this)
    }

    override fun initData() {
        initToolBar("选择人员", true)
        sureIv.setImageResource(R.mipmap.sure)
        sureIv.visibility = View.VISIBLE

        // Must run before the item delegate is built, since the lists and the single-selection
        // flag it receives come from the intent.
        mPresenter.initData(intent)
        relationUserItem = RelationUserItem(mPresenter.userList, mPresenter.selectUserList)
        relationUserItem!!.setIsSingle(mPresenter.isSingle)
        // Adapter and delegate share the presenter's userList, so presenter updates appear after
        // notifyDataSetChanged.
        adapter = MultiItemTypeAdapter(this, mPresenter.userList)
        adapter!!.addItemViewDelegate(relationUserItem!!)
        mAdapter = RecyclerAdapterWithHF(adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>)
        initRefresh()
        // Paging is off at start, so a refresh resets to the first page and requests the users.
        setLoadMoreEnable(false)
        setRefresh()
        if (mPresenter.isSingle) {
            hintShow("只能选一个用户哦-_-")
        }
    }

    override fun otherViewClick(view: View) {
        if (view.id == R.id.right_iv) {
            val callback = RelationUserHelp.getCallback()
            // If no callback was registered, the selection is dropped but the screen still closes.
            callback?.onRelationSuccess(relationUserItem!!.getSelectedItem())
            AppManager.getAppManager().finishActivity()
        }
    }

    override fun dataRefresh() {
        mPresenter.resetPageNum()
        mPresenter.getUserRequest()
    }

    override fun dataLoadMore() {
        mPresenter.addPageNum()
        mPresenter.getUserRequest()
    }

    override fun initItemData() {
        // Called by the presenter after new users are merged, handing the delegate the updated
        // list before the redraw.
        relationUserItem!!.initData(mPresenter.userList)
        adapter!!.notifyDataSetChanged()
    }

    private fun hintShow(hint: String) {
        val snackbar = Snackbar.make(sureIv, hint, Snackbar.LENGTH_LONG)
        snackbar.show()
        snackbar.setAction("关闭") {
            snackbar.dismiss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }
}
