/*
 * Shows a refreshable list of projects, lets the user pick one or several, and hands the picked
 * projects back through the static callback on RelationProjectHelp. The presenter owns projectList
 * and selectProjectList. The RelationProjectItem row delegate and the adapter both hold those same
 * list objects, so filling them in the presenter shows up in the rows. Requests go view to
 * presenter through dataRefresh and dataLoadMore. The presenter answers through initItemData and
 * the base list methods. Pressing the confirm icon reads the delegate's selection, passes it to
 * the callback and closes the screen.
 */
package com.fenritra.scenemanage.module.common.project

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.adapter.RecyclerAdapterWithHF
import com.fenritra.scenemanage.adapter.RelationProjectItem
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.base.activity.BaseListActivity
import com.fenritra.scenemanage.interfaces.IOnItemClickListener
import com.fenritra.scenemanage.model.Project
import com.fenritra.scenemanage.module.common.project.RelationProjectContract.IRelationProjectView
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter

/**
 * 关联项目
 */
class RelationProjectActivity : BaseListActivity(), IRelationProjectView {
    private lateinit var sureIv: ImageView
    private var relationProjectItem: RelationProjectItem? = null
    private var adapter: MultiItemTypeAdapter<Project>? = null
    /**
     * Created with the activity and attached in loadPresenter; it keeps the page number and both
     * project lists.
     */
    private val mPresenter = RelationProjectPresenter()

    override fun loadPresenter() {
        mPresenter.attachView(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_data_list
    }

    override fun initView() {
        super.initView()
        // The toolbar's right icon is reused as the confirm button.
        sureIv = findViewById<View>(R.id.right_iv) as ImageView
    }

    override fun initListener() {
        sureIv.setOnClickListener(this)
    }

    override fun initData() {
        initToolBar("关联项目", true)

        sureIv.setImageResource(R.mipmap.sure)
        sureIv.visibility = View.VISIBLE

        // Must run before the delegate is built, because it fills selectProjectList and isSingle,
        // which the next lines pass in.
        mPresenter.initData(intent)

        // The delegate gets the presenter's own list objects, not copies, so it sees every later
        // change.
        relationProjectItem = RelationProjectItem(mPresenter.projectList, mPresenter.selectProjectList)
        relationProjectItem!!.setIsSingle(mPresenter.isSingle)
        relationProjectItem!!.setIOnItemClickListener(object: IOnItemClickListener {
            // A row tap changes the selection, so the whole list is redrawn to update every row's
            // checked state.
            override fun onItemClick(position: Int) {
                //当选中或取消
                adapter!!.notifyDataSetChanged()
            }
        })

        adapter = MultiItemTypeAdapter(this, mPresenter.projectList)
        adapter!!.addItemViewDelegate(relationProjectItem)
        // The multi-type adapter is wrapped in the header/footer adapter that the base list class
        // uses as mAdapter.
        mAdapter = RecyclerAdapterWithHF(adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>)

        initRefresh()
        // Scroll-triggered paging is switched off here, and the presenter also switches it off
        // once an empty page comes back.
        setLoadMoreEnable(false)

        setRefresh()

        if (mPresenter.isSingle) {
            hintShow("只能选一个项目哦-_-")
        }
    }

    override fun otherViewClick(view: View) {
        when (view.id) {
            R.id.right_iv -> {
                // The callback lives in RelationProjectHelp's companion. If none was set, the
                // selection is dropped and the screen still closes.
                if (RelationProjectHelp.callback != null) {
                    RelationProjectHelp.callback!!.onRelationSuccess(relationProjectItem!!.getSelectedItem())
                }
                AppManager.getAppManager().finishActivity()
            }
        }
    }

    override fun dataRefresh() {
        mPresenter.resetPageNum()
        mPresenter.getProjectRequest()
    }

    override fun dataLoadMore() {
        mPresenter.addPageNum()
        mPresenter.getProjectRequest()
    }

    /**
     * Called by the presenter after new projects are appended. It gives the delegate the list
     * again, then redraws.
     */
    override fun initItemData() {
        relationProjectItem!!.initData(mPresenter.projectList)
        adapter!!.notifyDataSetChanged()
    }

    private fun hintShow(hint: String) {
        // Anchored on the confirm icon. The "关闭" action dismisses the message before its long
        // timeout ends.
        val snackbar = Snackbar.make(sureIv, hint, Snackbar.LENGTH_LONG)
        snackbar.show()
        snackbar.setAction("关闭") {
            snackbar.dismiss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Detaching keeps the presenter from calling into this view after it is destroyed.
        mPresenter.detachView()
    }
}
