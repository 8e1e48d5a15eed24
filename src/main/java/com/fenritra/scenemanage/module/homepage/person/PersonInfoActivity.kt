/*
 * Shows one user's profile. PersonInfoPresenter reads the user from the launching intent, and the
 * user reaches the screen through setPersonInfo. The phone and message icons open the dialer or an
 * SMS app for the user's number. The send button first checks for a bound user id and a saved
 * userTag of USER, then finishes the screen through AppManager. When the screen is launched with
 * type "chat", the send button is hidden.
 */
package com.fenritra.scenemanage.module.homepage.person

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.base.activity.BaseActivity
import com.fenritra.scenemanage.model.User
import com.fenritra.scenemanage.utils.imageload.MyGlideUtils
import com.fenritra.scenemanage.view.CircleImageView
import com.garlerix.libutils.common.SPUtils

class PersonInfoActivity : BaseActivity(), PersonInfoContract.IPersonInfoView {

    private val mPresenter: PersonInfoPresenter = PersonInfoPresenter()

    /**
     * 控件
     */
    private lateinit var headIv: CircleImageView
    private lateinit var nameTv: TextView
    private lateinit var groupTv: TextView
    private lateinit var orgTv: TextView
    private lateinit var phoneTv: TextView
    private lateinit var phoneIv: ImageView
    private lateinit var messageIv: ImageView
    private lateinit var emailTv: TextView
    private lateinit var accountTv: TextView
    private lateinit var sendMessageBt: Button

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
        return R.layout.activity_person_info
    }

    /**
     * 初始化控件
     */
    override fun initView() {
        headIv = findViewById(R.id.head_iv_person_info_a)
        nameTv = findViewById(R.id.name_tv_person_info_a)
        groupTv = findViewById(R.id.group_tv_person_info_a)
        orgTv = findViewById(R.id.org_tv_person_info_a)
        phoneTv = findViewById(R.id.phone_tv_person_info_a)
        phoneIv = findViewById(R.id.phone_iv_person_info_a)
        messageIv = findViewById(R.id.message_iv_person_info_a)
        emailTv = findViewById(R.id.email_tv_person_info_a)
        accountTv = findViewById(R.id.account_tv_person_info_a)
        sendMessageBt = findViewById(R.id.send_message_bt_person_info_a)
    }

    /**
     * 初始化监听事件
     */
    override fun initListener() {
        phoneIv.setOnClickListener(this)
        messageIv.setOnClickListener(this)
        sendMessageBt.setOnClickListener(this)
    }

    /**
     * 加载数据
     */
    override fun initData() {
        initToolBar("用户信息", true)
        // Must run before any click is handled, because every click handler reads mPresenter.user.
        mPresenter.initData(intent)
        val type = intent.getStringExtra("type")
        // A missing type extra leaves the button visible, and only the exact value "chat" hides
        // it.
        type?.let {
            if (it == "chat") {
                sendMessageBt.visibility = View.GONE
            }
        }
    }

    /**
     * 其他控件点击
     */
    override fun otherViewClick(view: View) {
        when (view.id) {
            R.id.phone_iv_person_info_a -> {
                // An empty phone string shows a toast instead of starting an intent.
                if (mPresenter.user.phone.isEmpty()) {
                    toast("没有号码，无法拨打...")
                } else {
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call, so no call permission is needed.
                    val intent = Intent(Intent.ACTION_DIAL)
                    intent.data = Uri.parse("tel:" + mPresenter.user.phone)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                }
            }
            R.id.message_iv_person_info_a -> {
                if (mPresenter.user.phone.isEmpty()) {
                    toast("没有号码，无法发送短信...")
                } else {
                    // ACTION_SENDTO with a smsto: URI targets messaging apps and sets the number
                    // as the recipient.
                    startActivity(
                        Intent(
                            Intent.ACTION_SENDTO,
                            Uri.parse("smsto:" + mPresenter.user.phone)
                        )
                    )
                }
            }
            R.id.send_message_bt_person_info_a -> {
                // Each check returns early with a toast, so the final step runs only when both
                // pass.
                if (mPresenter.user.userId.isEmpty()) {
                    toast("没有绑定用户，无法聊天...")
                    return
                }
                // An unset tag falls back to an empty string, which also fails the USER check.
                val userTag = SPUtils.get(MyApplication.context, "userTag", "")!!
                if(userTag != "USER"){
                    toast("本帐号非项目相关人员，无法聊天...")
                    return
                }
                AppManager.appManager.finishActivity()
            }
        }
    }

    override fun setPersonInfo(user: User) {
        // Glide loads the avatar asynchronously into headIv using the user options from
        // MyGlideUtils.
        val load = Glide.with(this)
            .load(user.image)
            .apply(MyGlideUtils.getUserOptions())
        load.into(headIv)
        nameTv.text = user.name
        phoneTv.text = user.phone
        // Unit, email and account rows get fixed labels before each value.
        orgTv.text = "单位：" + user.orgName
        emailTv.text = "邮箱：" + user.email
        accountTv.text = "帐号：" + user.username
        // The job row is hidden for a null or empty job name and made visible otherwise, so it
        // never keeps the state from an earlier user.
        if (TextUtils.isEmpty(user.jobName)) {
            groupTv.visibility = View.GONE
        } else {
            groupTv.text = user.jobName
            groupTv.visibility = View.VISIBLE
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
