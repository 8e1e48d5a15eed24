/*
 * Shows a list of documents that the user can pick from, move up a level in, re-sort and confirm.
 * The activity is only the view half: RelationFilePresenter holds dataList, dataId and the root
 * state, and drives this screen through the contract callbacks. A pull-to-refresh waits one second
 * and then asks the presenter to load. bgView covers the list while data loads and blocks the back
 * key. Confirming hands the adapter's selection to RelationFileHelp.callback and closes the
 * screen.
 */
package com.fenritra.scenemanage.module.common.file

import android.os.Handler
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.adapter.RelationFileAdapter
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.base.activity.BaseActivity
import com.fenritra.scenemanage.interfaces.IOnItemClickListener
import com.fenritra.scenemanage.utils.FileUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.garlerix.libview.dialog.SelectDialog

class RelationFileActivity : BaseActivity(), RelationFileContract.IRelationFileView {

    /**
     * Created with the activity. attachView in loadPresenter and detachView in onDestroy mark the
     * span in which it may call back into this view.
     */
    private val mPresenter = RelationFilePresenter()

    override fun loadPresenter() {
        mPresenter.attachView(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_select_file_path
    }

    private lateinit var bgView: View
    private lateinit var timeTv: TextView
    private lateinit var nameTv: TextView
    private lateinit var sureIv: ImageView
    private lateinit var sortIv: ImageView
    private lateinit var pathTv: TextView
    private lateinit var noticeTv: TextView
    private lateinit var dataListLv: ListView
    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var headerView: View

    override fun initView() {
        bgView = findViewById(R.id.bg_view_select_path_a)
        sureIv = findViewById(R.id.right_iv)
        sortIv = findViewById(R.id.center_iv)
        refreshLayout = findViewById(R.id.refresh_select_path_a)
        dataListLv = findViewById(R.id.data_list_lv)
        pathTv = findViewById(R.id.path_tv_select_path_a)
        noticeTv = findViewById(R.id.notice_tv_select_path_a)
        // Inflated without a parent so it can be attached as a ListView header. It becomes the row
        // that goes up one level, and initData sets its labels.
        headerView = LayoutInflater.from(this@RelationFileActivity).inflate(R.layout.item_data, null)
        nameTv = headerView.findViewById(R.id.name_tv_data_i)
        timeTv = headerView.findViewById(R.id.time_tv_data_i)
    }

    override fun initListener() {
        sureIv.setOnClickListener(this)
        sortIv.setOnClickListener(this)
        headerView.setOnClickListener {
            mPresenter.goBack()
        }
    }

    override fun initData() {
        initToolBar("关联文档", true)
        // The presenter reads its starting state from the launching intent before the adapter
        // below is built over its dataList.
        mPresenter.initData(intent)

        sureIv.setImageResource(R.mipmap.sure)
        sureIv.visibility = View.VISIBLE

        sortIv.setImageResource(R.mipmap.document_sort)
        sortIv.visibility = View.VISIBLE

        nameTv.text = "..."
        timeTv.text = "返回上一级"
        mAdapter = RelationFileAdapter(this, mPresenter.dataList, null)
        // Item clicks are passed to the presenter by position, so the presenter decides what
        // opening or selecting an item does.
        mAdapter!!.setIOnItemClickListener(object : IOnItemClickListener {
            override fun onItemClick(position: Int) = mPresenter.setOnItemClick(position)
        })

        dataListLv.adapter = mAdapter

        // Each pull, including the one that autoRefresh starts in setRefresh, waits 1000 ms on the
        // layout's message queue before asking the presenter to load data.
        refreshLayout.setOnRefreshListener {
            refreshLayout.layout.postDelayed({
                mPresenter.getDataRequest()
            }, 1000)
        }
        // 添加加载更多监听器
        refreshLayout.setOnLoadMoreListener {
            refreshLayout.layout.postDelayed({
            }, 1000)
        }
        // Load-more is switched off, so only pull-to-refresh starts loading.
        refreshLayout.setEnableLoadMore(false)
        // Starts the first load at once, with bgView covering the list.
        setRefresh()
    }

    override fun otherViewClick(view: View) {
        when (view.id) {
            R.id.right_iv -> {
                // callback is a static field on RelationFileHelp. If none has been set, ?. skips
                // delivery, but the screen still closes.
                RelationFileHelp.callback?.onRelationSuccess(mAdapter!!.selectedItem)
                AppManager.getAppManager().finishActivity()
            }
            R.id.center_iv -> {
                sortDialog()
            }
        }
    }

    /**
     * Null until initData builds it. Each member here that uses it dereferences it with !!, so
     * none of them may run before initData.
     */
    private var mAdapter: RelationFileAdapter? = null

    override fun initAdapter() {
        mAdapter!!.initData(mPresenter.dataList)
    }

    override fun getSelectedItem() {
        mAdapter!!.selectedItem
    }


    /**
     * The up-level header row is present only while mPresenter.dataId is non-empty. The count
     * checks stop it from being added twice or removed when it is absent. For example, with dataId
     * empty and a header attached, the header is removed and then the list redraws.
     */
    override fun refreshAdapter() {
        if (TextUtils.isEmpty(mPresenter.dataId)) {
            if (dataListLv.getHeaderViewsCount() != 0) {
                dataListLv.removeHeaderView(headerView)
            }
        } else {
            if (dataListLv.getHeaderViewsCount() == 0) {
                dataListLv.addHeaderView(headerView)
            }
        }
        mAdapter!!.notifyDataSetChanged()
    }

    override fun setRefresh() {
        // bgView is shown first and stays visible until the presenter calls bgViewDismiss, which
        // also keeps the back key from stepping up meanwhile.
        bgViewShow()
        refreshLayout.autoRefresh()
    }

    override fun setRefreshComplete() {
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }

    override fun noticeShow(info: String) {
        noticeTv.text = info
        noticeTv.visibility = View.VISIBLE
    }

    override fun noticeDismiss() {
        noticeTv.visibility = View.GONE
    }

    override fun bgViewShow() {
        bgView.visibility = View.VISIBLE
    }

    override fun bgViewDismiss() {
        bgView.visibility = View.GONE
    }

    override fun setPath(path: String) {
        // An empty path hides the label and clears its text, so no blank line is shown.
        if (TextUtils.isEmpty(path)) {
            pathTv.text = ""
            pathTv.visibility = View.GONE
        } else {
            pathTv.text = path
            pathTv.visibility = View.VISIBLE
        }
    }

    private fun sortDialog() {
        val id: Int
        // Maps the stored sort key to the dialog's preselected index. For example, "nameReverse"
        // gives 3, and an unknown key falls back to 0, the same index as "time".
        when (FileUtil.getFileSort()) {
            "time" -> id = 0
            "timeReverse" -> id = 1
            "name" -> id = 2
            "nameReverse" -> id = 3
            else -> id = 0
        }
        val selectDialog = SelectDialog(this)
        // Label order must match the indices above and the keys in getPosition: 0 time, 1
        // timeReverse, 2 name, 3 nameReverse.
        selectDialog.setStrings(arrayOf("日期升序", "日期降序", "名称升序", "名称降序"), id)
        selectDialog.setISelectDialogBack(object : SelectDialog.ISelectDialogBack {
            override fun getPosition(position: Int) {
                // Choosing position 1, for example, passes "timeReverse" and the shown list to
                // FileUtil.changeFileSort, and then refreshAdapter redraws. A position outside 0–3
                // changes nothing but still redraws.
                when (position) {
                    0 -> FileUtil.changeFileSort("time", mPresenter.dataList)
                    1 -> FileUtil.changeFileSort("timeReverse", mPresenter.dataList)
                    2 -> FileUtil.changeFileSort("name", mPresenter.dataList)
                    3 -> FileUtil.changeFileSort("nameReverse", mPresenter.dataList)
                }

                refreshAdapter()
            }
        })
        selectDialog.show()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Pairs with attachView in loadPresenter, after the base teardown has run.
        mPresenter.detachView()
    }

    internal var handler = Handler()

    /**
     * Only the key-down of the back key is handled here. Returning true consumes it, so the
     * default back handling does not also run. At the root level the screen closes, and below the
     * root it steps up one level through the presenter.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN) {
            val keyCode = event.keyCode
            if (KeyEvent.KEYCODE_BACK == keyCode) {
                if (mPresenter.getIsRoot()) {
                    AppManager.getAppManager().finishActivity()
                } else {
                    // while loading, the background view is shown and back is ignored
                    if (bgView.visibility == View.GONE) {
                        mPresenter.goBack()
                    }
                }
                return true
            }
        }
        return super.dispatchKeyEvent(event)
    }


}
