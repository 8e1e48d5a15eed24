/*
 * Shows a list of people whose source and tap behaviour depend on the "type" intent extra. For
 * "all", the list comes with the intent, and tapping a row opens the personal center (for the
 * logged-in username) or a person info page. For "createChatType", the presenter fetches the
 * project's people from the server, and taps do nothing. initData must run the presenter's
 * initData before building the adapter, because the adapter wraps the presenter's userList and the
 * item delegate needs its type. The presenter is attached in loadPresenter and detached in
 * onDestroy.
 */
package com.fenritra.scenemanage.module.homepage.person

import android.content.Intent
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.adapter.PersonItem
import com.fenritra.scenemanage.adapter.RecyclerAdapterWithHF
import com.fenritra.scenemanage.base.activity.BaseListActivity
import com.fenritra.scenemanage.module.mine.PersonCenterActivity
import com.garlerix.libutils.common.SPUtils
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter

//展示人员列表的页面，根据传入的type决定数据来源与点击行为
class PersonListActivity : BaseListActivity(), PersonListContract.IUserListView {
    /**
     * Owns the type, moduleShare and the userList that the adapter displays.
     */
    private val mPresenter = PersonListPresenter()
    private lateinit var searchIv: ImageView

    override fun getLayoutId(): Int {
        return R.layout.activity_data_list
    }

    override fun loadPresenter() {
        mPresenter.attachView(this)
    }

    override fun initView() {
        super.initView()
        searchIv = findViewById(R.id.right_iv)
    }

    override fun initData() {
        initToolBar("人员列表", true)

        mPresenter.initData(intent)    //这里从传值获取了type以及人员列表或moduleShare

        // The search icon in the toolbar is hidden on this page.
        searchIv.visibility = View.GONE
        // The adapter shares the presenter's own list, so it shows the presenter's later changes
        // once the view is refreshed.
        val adapter = MultiItemTypeAdapter(this, mPresenter.userList)
        val item = PersonItem()
        item.setType(mPresenter.type)
        adapter.addItemViewDelegate(item)
        mAdapter = RecyclerAdapterWithHF(adapter)

        mAdapter.setOnItemClickListener(object : RecyclerAdapterWithHF.OnItemClickListener {
            override fun onItemClick(adapter: RecyclerAdapterWithHF, vh: RecyclerView.ViewHolder, position: Int) {
                val user = mPresenter.userList[position]
                if (mPresenter.type == "all") {
                    //仅在type为all时跳转人员页面，当前登录用户跳转个人中心
                    val intent = if (user.username == SPUtils.get(this@PersonListActivity, "username", "")) {
                        Intent(this@PersonListActivity, PersonCenterActivity::class.java)
                    } else {
                        Intent(this@PersonListActivity, PersonInfoActivity::class.java)
                    }
                    // The presenter only sets moduleShare for "createChatType", so on this "all"
                    // path the extra carries null.
                    intent.putExtra("moduleShare", mPresenter.moduleShare)
                    intent.putExtra("user", user)
                    startActivity(intent)
                }
            }
        })
        initRefresh()
        // The whole list arrives at once, so paging is turned off.
        setLoadMoreEnable(false)
        // For "all" the rows already came with the intent, so only "createChatType" fetches when
        // the page opens.
        if (mPresenter.type == "createChatType") {
            //这部分是针对请求所有人员的情况
            dataRefresh()
        }
    }

    override fun dataRefresh() {
        // Pull-to-refresh only refetches for "createChatType"; other types just stop the refresh
        // indicator at once.
        if (mPresenter.type == "createChatType") {
            mPresenter.getUserRequest()
        } else {
            setRefreshComplete()
        }
    }

    override fun dataLoadMore() {

    }

    override fun initListener() {

    }

    override fun otherViewClick(view: View) {

    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }
}
