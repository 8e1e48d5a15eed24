/*
 * Lists the user's projects in a paged pull-to-refresh list and, when one is tapped, saves it as
 * the current project and reopens the main screen. The activity only wires views and forwards user
 * actions to SelectProjectPresenter. The presenter owns the page number and both project lists,
 * and it calls back through the contract's view methods to refresh the adapter, toggle load-more,
 * stop the spinners and show or hide the failure view. The adapter is given the presenter's
 * filtered list itself, so the presenter's edits show up once refreshAdapter is called.
 */
package com.fenritra.scenemanage.module.login

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.adapter.ProjectAdapter
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.base.activity.BaseInfoActivity
import com.fenritra.scenemanage.interfaces.IOnItemClickListener
import com.fenritra.scenemanage.model.Project
import com.fenritra.scenemanage.module.main.MainActivity
import com.fenritra.scenemanage.utils.constants.DownloadConstants
import com.fenritra.scenemanage.utils.constants.UserConstants
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.videogo.openapi.EZOpenSDK
import com.garlerix.libutils.common.SPUtils

class SelectProjectActivity : BaseInfoActivity(), SelectProjectContract.ISelectProjectView {

    /**
     * Created with the activity. loadPresenter attaches this view to it and onDestroy detaches it.
     */
    private val mPresenter = SelectProjectPresenter()
    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var dataRv: RecyclerView
    private lateinit var searchEt: EditText
    private lateinit var searchIv: ImageView

    private lateinit var adapter: ProjectAdapter
    /**
     * Click action for the failure view, chosen by initOutListener. It stays null until the
     * presenter first calls that method.
     */
    private var mListener: View.OnClickListener? = null

    override fun loadPresenter() {
        mPresenter.attachView(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_common_list
    }

    override fun initView() {
        refreshLayout = findViewById(R.id.refresh_list_a)
        dataRv = findViewById(R.id.data_rv_list_a)
        searchEt = findViewById(R.id.search_et)
        searchIv = findViewById(R.id.search_iv)
    }

    override fun initListener() {
        searchIv.setOnClickListener(this)
    }

    override fun initData() {
        mPresenter.initData(intent)
        // The adapter holds the presenter's searchProjectList instance, so adapter positions match
        // that list's indices. The presenter has to change it in place, which its val declaration
        // keeps possible.
        adapter = ProjectAdapter(this, mPresenter.searchProjectList)
        adapter.setOnItemClickListener(object : IOnItemClickListener {
            override fun onItemClick(position: Int) {
                // Indexes the filtered list because that is what the adapter shows. With search
                // text "A", position 0 is the first matching project, not projectList[0].
                val bean: Project = mPresenter.searchProjectList[position]
                // Stores the chosen project's fields under fixed preference keys before the
                // monitor SDK is set up and the main screen restarts.
                SPUtils.put(MyApplication.getContext(), "serverUrl", DownloadConstants.API_SERVER_URL)
                SPUtils.put(MyApplication.getContext(), "projectId", bean.projectId)
                SPUtils.put(MyApplication.getContext(), "clientGroupUid", bean.clientGroupUid)
                SPUtils.put(MyApplication.getContext(), "project", bean.projectName)
                SPUtils.put(MyApplication.getContext(), "projectSimpleName", bean.projectSimpleName)
                SPUtils.put(
                    MyApplication.getContext(), "createProjectUserId", bean.createUserId
                )
                // Projects without their own monitor key fall back to the default one
                if (bean.appKey == "") {
                    SPUtils.put(
                        MyApplication.getContext(), "monitorAppKey",
                        "YOUR_EZVIZ_APP_KEY"
                    )
                    EZOpenSDK.initLib(
                        this@SelectProjectActivity.application,
                        "YOUR_EZVIZ_APP_KEY"
                    )
                } else {
                    SPUtils.put(MyApplication.getContext(), "monitorAppKey", bean.appKey)
                    // The key written to preferences is the same one passed to EZOpenSDK.initLib,
                    // so the stored key and the initialised key always match.
                    EZOpenSDK.initLib(this@SelectProjectActivity.application, bean.appKey)
                }
                UserConstants.isPersonInfoFirst = true
                UserConstants.personInfo = false
                UserConstants.sceneMenuFirst = true
                // Runs only after the server URL and the project fields above have been written.
                mPresenter.refreshApiStores()
                AppManager.getAppManager().finishActivity()
                // Any existing MainActivity is finished before a new one is started with type
                // "selectProject".
                AppManager.getAppManager().finishActivity(MainActivity::class.java)
                val intent = Intent(this@SelectProjectActivity, MainActivity::class.java)
                intent.putExtra("type", "selectProject")
                startActivity(intent)
            }
        })
        dataRv.layoutManager = LinearLayoutManager(this)
        dataRv.itemAnimator = DefaultItemAnimator()
        dataRv.adapter = adapter
        refreshLayout.setEnableAutoLoadMore(true)
        // Both listeners wait 1000 ms on the layout's view before calling the presenter, so each
        // pull keeps the spinner visible for at least a second.
        refreshLayout.setOnRefreshListener { refreshLayout.layout.postDelayed({ dataRefresh() }, 1000) }
        refreshLayout.setOnLoadMoreListener { refreshLayout.layout.postDelayed({ dataLoadMore() }, 1000) }
        // autoRefresh fires the refresh listener above, so the first page is requested as soon as
        // the screen opens.
        setRefresh()
    }

    override fun otherViewClick(view: View) {
        when (view.id) {
            R.id.search_iv -> {
                hideSoftKeyboard()
                searchEt.clearFocus()
                // Filters only the pages already loaded and makes no request.
                mPresenter.searchProject(searchEt.text.toString())
            }
        }
    }

    private fun dataRefresh() {
        // Page 1 tells the presenter to clear both lists when the response arrives.
        mPresenter.pageNum = 1
        mPresenter.getProjectRequest()
    }

    private fun dataLoadMore() {
        // The page number is raised before the request, for example from 2 to 3 on the next
        // pull-up.
        mPresenter.pageNum = mPresenter.pageNum + 1
        mPresenter.getProjectRequest()
    }

    override fun refreshAdapter() {
        adapter.notifyDataSetChanged()
    }

    override fun setRefresh() {
        refreshLayout.autoRefresh()
    }

    override fun setRefreshComplete() {
        // Both are stopped because one completion callback ends either kind of request.
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }

    override fun setLoadMoreEnable(isLoadMore: Boolean) {
        refreshLayout.setEnableLoadMore(isLoadMore)
    }

    override fun initOutListener(isOut: Boolean) {
        // When isOut is true the user has no projects, so a click goes to LoginActivity and closes
        // this screen. When it is false, a click retries through setRefresh.
        mListener = if (isOut) {
            View.OnClickListener {
                startActivity(Intent(this@SelectProjectActivity, LoginActivity::class.java))
                AppManager.getAppManager().finishActivity()
            }
        } else {
            View.OnClickListener { setRefresh() }
        }
    }

    override fun noticeShow(info: String) {
        // Uses whichever listener initOutListener set last, so the presenter has to call that
        // method first.
        showLoadFailView(info, mListener)
    }

    override fun noticeDismiss() {
        hideLoadFailView()
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }
}
