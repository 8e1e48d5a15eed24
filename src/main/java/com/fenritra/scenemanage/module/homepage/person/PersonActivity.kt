/*
 * Shows the organisations as an expandable list of groups with their users, plus a total count and
 * a row that opens every user. PersonPresenter is attached in loadPresenter and detached in
 * onDestroy. It starts its request from initData and answers through noticeShow, noticeDismiss,
 * setAllSize and setMenuAdapter. Tapping a user opens the personal centre when the username
 * matches the one saved in SPUtils, and PersonInfoActivity otherwise. Tapping the notice repeats
 * the request.
 */
package com.fenritra.scenemanage.module.homepage.person

import android.content.Intent
import android.view.View
import android.widget.ExpandableListView
import android.widget.TextView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.adapter.PersonMenuAdapter
import com.fenritra.scenemanage.base.activity.BaseActivity
import com.fenritra.scenemanage.model.Org
import com.fenritra.scenemanage.model.User
import com.fenritra.scenemanage.module.mine.PersonCenterActivity
import com.garlerix.libutils.common.DensityUtils
import com.garlerix.libutils.common.SPUtils
import java.io.Serializable

/**
 * 人员主页面
 */
class PersonActivity : BaseActivity(), PersonContract.IPersonView {

    /**
     * Created with the activity. The click handlers read its allUserList and getUserList, so they
     * see whatever the latest request loaded.
     */
    private val mPresenter: PersonPresenter = PersonPresenter()

    /**
     * 控件
     */
    private lateinit var allPersonTv: TextView
    private lateinit var allSizeTv: TextView
    private lateinit var noticeTv: TextView
    private lateinit var expandableListView: ExpandableListView

    /**
     * 加载主持器
     */
    override fun loadPresenter() {
        mPresenter.attachView(this)
    }

    /**
     * 布局ID
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_person
    }

    /**
     * 初始化控件
     */
    override fun initView() {
        allPersonTv = findViewById(R.id.all_person_tv_person_a)
        allSizeTv = findViewById(R.id.all_size_tv_person_a)
        noticeTv = findViewById(R.id.notice_tv_person_a)
        expandableListView = findViewById(R.id.expandable_person_a)
    }

    /**
     * 初始化监听事件
     */
    override fun initListener() {
        // The activity itself is the listener for both views, and their ids are handled in
        // otherViewClick.
        allPersonTv.setOnClickListener(this)
        noticeTv.setOnClickListener(this)
    }

    /**
     * 加载数据
     */
    override fun initData() {
        initToolBar("人员", true)
        val drawable = resources.getDrawable(R.mipmap.main_my)
        // setCompoundDrawables draws nothing unless bounds are set, so the icon gets a 24 dp
        // square converted to pixels.
        drawable.setBounds(
            0,
            0,
            DensityUtils.dip2px(this, 24.0f),
            DensityUtils.dip2px(this, 24.0f)
        )
        allPersonTv.setCompoundDrawables(drawable, null, null, null)
        // Passing null removes the default expand arrow from group rows.
        expandableListView.setGroupIndicator(null)
        mPresenter.getOrgRequest()
    }

    /**
     * 其他控件点击事件
     */
    override fun otherViewClick(view: View) {
        when (view.id) {
            R.id.all_person_tv_person_a -> {
                val intent = Intent(this, PersonListActivity::class.java)
                // The "all" type plus the full user list, cast to Serializable so it can travel as
                // a single extra, lets the list screen show everyone.
                intent.putExtra("type", "all")
                //序列化对象
                intent.putExtra("userList", mPresenter.allUserList as Serializable)
                startActivity(intent)
            }
            R.id.notice_tv_person_a -> {
                // Repeats the same request that initData starts, so the notice acts as a retry.
                mPresenter.getOrgRequest()
            }
        }
    }

    override fun noticeShow(info: String) {
        noticeTv.text = info
        noticeTv.visibility = View.VISIBLE
    }

    override fun noticeDismiss() {
        noticeTv.visibility = View.GONE
    }

    override fun setAllSize(size: String) {
        allSizeTv.text = size
    }

    override fun setMenuAdapter(orgList: List<Org>, userList: List<List<User>>) {
        val menuAdapter = PersonMenuAdapter(this, orgList, userList)
        expandableListView.setAdapter(menuAdapter)
        // Returning false leaves the list to expand or collapse the group as usual.
        expandableListView.setOnGroupClickListener { _, _, _, _ ->
            false
        }
        expandableListView.setOnChildClickListener { _, _, groupPosition, childPosition, _ ->
            val user = mPresenter.getUserList(groupPosition)[childPosition]
            val username = user.username
            // Compares against the saved login username. The default is an empty string when none
            // is stored.
            val intent = if (username == SPUtils.get(this, "username", ""))
                Intent(this, PersonCenterActivity::class.java)
            else
                Intent(
                    this,
                    PersonInfoActivity::class.java
                )
            intent.putExtra("user", user as Serializable)
            startActivity(intent)
            // Returning false reports the click as not consumed.
            false
        }
    }

    /**
     * 注销主持器
     */
    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }

}
