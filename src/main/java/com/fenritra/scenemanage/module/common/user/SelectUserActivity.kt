/*
 * Shows a picker for choosing users to remind, either as an expandable list by group or as a flat
 * list, depending on the presenter's modeType ("group" or "all"). loadPresenter must run before
 * initData, which passes the launching intent to the presenter. The presenter then drives the
 * screen through initMode, refreshAdapter, setMenuAdapter and the notice methods. Both adapters
 * report their all-selected state through ISelectAllBack, which keeps the one select-all checkbox
 * in step. Confirming hands the presenter's id and name strings and lists to SelectUserHelp's
 * static callback, then closes the screen.
 */
package com.fenritra.scenemanage.module.common.user

import android.view.View
import android.widget.CheckBox
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.adapter.SelectUserAdapter
import com.fenritra.scenemanage.adapter.SelectUserMenuAdapter
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.base.activity.BaseActivity
import com.fenritra.scenemanage.interfaces.ISelectAllBack
import com.fenritra.scenemanage.interfaces.ISelectBack

class SelectUserActivity : BaseActivity(), SelectUserContract.ISelectUserView {
    override fun getLayoutId() = R.layout.activity_select_user
    private lateinit var noticeTv: TextView
    private lateinit var selectAllCb: CheckBox
    private lateinit var selectUserEv: ExpandableListView
    /**
     * This stays null until setMenuAdapter runs, so the ?. calls below do nothing before then;
     * selectUserAdapter behaves the same way until refreshAdapter runs.
     */
    private var selectUserMenuAdapter: SelectUserMenuAdapter? = null
    private lateinit var sureTv: TextView
    private lateinit var selectUserLv: ListView
    private var selectUserAdapter: SelectUserAdapter? = null
    private lateinit var selectModeIv: ImageView

    /**
     * Every use dereferences this with !!, so it must be set in loadPresenter before initData, any
     * click, or onDestroy runs, or a NullPointerException is thrown.
     */
    private var mPresenter: SelectUserPresenter? = null

    override fun loadPresenter() {
        mPresenter = SelectUserPresenter()
        mPresenter!!.attachView(this)
    }

    override fun initView() {
        selectModeIv = findViewById(R.id.right_iv)
        noticeTv = findViewById(R.id.notice_tv_select_user_a)
        selectAllCb = findViewById(R.id.select_all_cb_select_user_a)
        selectUserEv = findViewById(R.id.select_user_ev_select_user_a)
        selectUserLv = findViewById(R.id.select_user_lv_select_user_a)
        sureTv = findViewById(R.id.sure_tv_select_user_a)
    }

    override fun initListener() {
        // The activity registers itself as the listener for all three views, and otherViewClick
        // tells them apart by view id.
        selectModeIv.setOnClickListener(this)
        sureTv.setOnClickListener(this)
        selectAllCb.setOnClickListener(this)
    }

    override fun initData() {
        initToolBar("选择提醒用户", true)
        selectModeIv.setImageResource(R.mipmap.common_change)
        selectModeIv.visibility = View.VISIBLE

        mPresenter!!.initData(intent)
    }

    override fun otherViewClick(view: View) {
        when (view.id) {
            R.id.right_iv -> {
                mPresenter!!.changeModeType()
            }
            R.id.select_all_cb_select_user_a -> {
                // The group adapter is toggled whatever the mode, so its state changes even when
                // the flat list is showing.
                selectUserMenuAdapter?.setSelectedAll()
                // In the all-users mode the list's own count sets every flag, after the groups' toggle
                if (mPresenter!!.modeType == "all") {
                    selectUserAdapter?.setSelectedAll()
                    selectUserAdapter?.notifyDataSetChanged()
                }
            }
            R.id.sure_tv_select_user_a -> {
                // If no callback has been registered, nothing is delivered, but the screen still
                // closes.
                SelectUserHelp.getCallback()?.onSelectSuccess(
                    mPresenter!!.getUserIdList(), mPresenter!!.getUserNameList(),
                    mPresenter!!.usersList, mPresenter!!.groupList)
                AppManager.getAppManager().finishActivity()
            }
        }
    }

    override fun initMode() {
        // Only the list for the current mode is shown and resized; any other modeType value leaves
        // both views and adapters untouched.
        if (mPresenter!!.modeType == "group") {
            selectUserEv.visibility = View.VISIBLE
            selectUserLv.visibility = View.GONE
            selectUserMenuAdapter?.initSize()
            selectUserMenuAdapter?.notifyDataSetChanged()
        } else if (mPresenter!!.modeType == "all") {
            selectUserLv.visibility = View.VISIBLE
            selectUserEv.visibility = View.GONE
            selectUserAdapter?.initSize()
            selectUserAdapter?.notifyDataSetChanged()
        }
    }

    override fun refreshAdapter() {
        // A new adapter is built from the presenter's userList on every call, so earlier per-row
        // state on the old adapter is discarded.
        selectUserAdapter = SelectUserAdapter(this, mPresenter!!.userList)
        // This is registered before initIsSelectAll so that any state that call reports already
        // reaches the checkbox.
        selectUserAdapter!!.setSelectAllBack(object : ISelectAllBack {
            override fun setIsAll(b: Boolean) {
                selectAllCb.isChecked = b
            }
        })
        selectUserAdapter!!.initIsSelectAll()
        selectUserLv.adapter = selectUserAdapter
    }

    override fun setMenuAdapter() {
        selectUserMenuAdapter = SelectUserMenuAdapter(this, mPresenter!!.groupList, mPresenter!!.usersList)
        selectUserMenuAdapter!!.setSelectAllBack(object : ISelectAllBack {
            override fun setIsAll(b: Boolean) {
                selectAllCb.isChecked = b
            }
        })
        selectUserEv.setAdapter(selectUserMenuAdapter)
        selectUserMenuAdapter!!.setClickGroupBack(object : ISelectBack {
            // Tapping a group header flips its expansion; for example, an expanded group 2
            // collapses and a collapsed one expands.
            override fun getPosition(position: Int) {
                if (selectUserEv.isGroupExpanded(position))
                    selectUserEv.collapseGroup(position)
                else
                    selectUserEv.expandGroup(position)
            }
        })
        selectUserMenuAdapter!!.setSelectGroupBack(object : ISelectBack {
            override fun getPosition(position: Int) {
                // Collapsing and re-expanding an open group makes its child rows rebind to the new
                // selection; collapsed groups are left as they are.
                if (selectUserEv.isGroupExpanded(position)) {
                    selectUserEv.collapseGroup(position)
                    selectUserEv.expandGroup(position)
                }
            }
        })
    }

    override fun noticeShow(info: String) {
        noticeTv.text = info
        noticeTv.visibility = View.VISIBLE
    }

    override fun noticeDismiss() {
        // Hiding keeps the last text, and the next noticeShow overwrites it.
        noticeTv.visibility = View.GONE
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter!!.detachView()
    }
}
