/*
 * Shows the signed-in user's stored profile and starts the phone-change and password-change flows.
 * Every shown value is read from SPUtils by setUserInfo, and nothing is fetched from a server.
 * Both flows open CheckoutMessageActivity and pass the step in the "type" extra. Only the phone
 * change waits for a result: onActivityResult matches REQUEST_CHANGE_PHONE with RESULT_OK and then
 * redraws the screen from storage. The password change starts without a result, because nothing on
 * this screen shows the password.
 */
package com.fenritra.scenemanage.module.mine

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.bumptech.glide.Glide
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.base.activity.BaseActivity
import com.fenritra.scenemanage.module.login.CheckoutMessageActivity
import com.fenritra.scenemanage.utils.imageload.MyGlideUtils
import com.fenritra.scenemanage.view.CircleImageView
import com.garlerix.libutils.common.SPUtils

/**
 * 个人中心：显示当前登录用户的信息，可更换手机号、修改密码(均先短信验证)
 */
class PersonCenterActivity : BaseActivity() {

    private lateinit var headIv: CircleImageView
    private lateinit var nameTv: TextView
    private lateinit var accountTv: TextView
    private lateinit var phoneTv: TextView
    private lateinit var emailTv: TextView
    private lateinit var changePhoneTv: TextView
    private lateinit var changePasswordTv: TextView

    override fun getLayoutId(): Int {
        return R.layout.activity_person_center
    }

    /**
     * initListener and setUserInfo read these lateinit fields, so this must run first, or Kotlin
     * throws UninitializedPropertyAccessException.
     */
    override fun initView() {
        headIv = findViewById(R.id.head_iv_person_center_a)
        nameTv = findViewById(R.id.name_tv_person_center_a)
        accountTv = findViewById(R.id.account_tv_person_center_a)
        phoneTv = findViewById(R.id.phone_tv_person_center_a)
        emailTv = findViewById(R.id.email_tv_person_center_a)
        changePhoneTv = findViewById(R.id.change_phone_tv_person_center_a)
        changePasswordTv = findViewById(R.id.change_password_tv_person_center_a)
    }

    override fun initListener() {
        // Both rows pass the activity itself as their click listener, and otherViewClick branches
        // on their two ids.
        changePhoneTv.setOnClickListener(this)
        changePasswordTv.setOnClickListener(this)
    }

    override fun initData() {
        initToolBar("个人中心", true)
        setUserInfo()
    }

    override fun otherViewClick(view: View) {
        when (view.id) {
            R.id.change_phone_tv_person_center_a -> {
                // With a stored number the old one is verified first; without one the new number
                // is verified directly. Either way the screen ends with RESULT_OK after the change.
                val phone = SPUtils[this, "phone", ""] as String
                val intent = Intent(this, CheckoutMessageActivity::class.java)
                intent.putExtra("type", if (phone.isEmpty()) "changePhoneNumber" else "checkoutPhoneNumber")
                // The request code is what lets onActivityResult tell this return apart from any
                // other.
                startActivityForResult(intent, REQUEST_CHANGE_PHONE)
            }
            R.id.change_password_tv_person_center_a -> {
                // After the SMS check CheckoutMessageActivity opens UpdatePasswordActivity.
                val intent = Intent(this, CheckoutMessageActivity::class.java)
                intent.putExtra("type", "changePassword")
                // This is a plain start, so no refresh follows a password change.
                startActivity(intent)
            }
        }
    }

    /**
     * 显示本地保存的用户信息
     */
    private fun setUserInfo() {
        // Every field is read from SPUtils again on each call, so calling this after a stored
        // value changes redraws the whole screen.
        Glide.with(this)
            .load(SPUtils[this, "image", ""] as String)
            .apply(MyGlideUtils.getUserOptions())
            .into(headIv)
        nameTv.text = SPUtils[this, "name", ""] as String
        accountTv.text = "帐号：${SPUtils[this, "account", ""]}"
        phoneTv.text = "手机：${SPUtils[this, "phone", ""]}"
        emailTv.text = "邮箱：${SPUtils[this, "email", ""]}"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // CheckoutMessageActivity has stored the new number before returning RESULT_OK.
        if (requestCode == REQUEST_CHANGE_PHONE && resultCode == Activity.RESULT_OK) {
            // This reloads all fields, not only the phone number.
            setUserInfo()
        }
    }

    companion object {
        private const val REQUEST_CHANGE_PHONE = 1
    }
}
