/*
 * Change-password screen where the user types the new password twice and taps confirm, which
 * passes the new password to UpdatePasswordPresenter. The activity implements the contract's view
 * callbacks: checkNull checks the two fields, and outLogin shows a success toast and logs the user
 * out. The presenter is attached in loadPresenter and detached in onDestroy.
 */
package com.fenritra.scenemanage.module.mine

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText

import com.alibaba.sdk.android.push.CommonCallback
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.base.activity.BaseActivity
import com.fenritra.scenemanage.module.login.LoginActivity
import com.garlerix.libutils.common.MyToast
import com.garlerix.libutils.common.SPUtils

/**
 * 修改密码
 */
class UpdatePasswordActivity : BaseActivity(), UpdatePasswordContract.IUpdatePasswordView {
    private val mPresenter = UpdatePasswordPresenter()
    override fun loadPresenter() {
        mPresenter.attachView(this)
    }

    override fun getLayoutId(): Int = R.layout.activity_update_password

    override fun initView() {
        mNewPasswordEt = findViewById(R.id.new_password_et_update_password)
        mSurePasswordEt = findViewById(R.id.sure_password_et_update_password)
        mSureBt = findViewById(R.id.sure_bt_et_update_password)
    }

    override fun initListener() {
        mSureBt.setOnClickListener(this)
    }

    override fun initData() {
        initToolBar("修改密码", true)
    }

    override fun otherViewClick(view: View) {
        if (view.id==R.id.sure_bt_et_update_password){
            // Only the new password is sent; comparing it with the confirmation happens in
            // checkNull.
            mPresenter.updatePasswordRequest(getNewPassword())
        }
    }

    private fun getNewPassword(): String {
        return mNewPasswordEt.text.toString()
    }

    private fun getSurePassword(): String {
        return mSurePasswordEt.text.toString()
    }

    /**
     * Follows SettingActivity.logout, but also blanks the saved "password" through the application
     * context; it leaves the disk cache and loginTencent untouched.
     */
    override fun outLogin() {
        toast("修改密码成功!")
        SPUtils.put(MyApplication.getContext(),"password","")
        SPUtils.put(this, "login", "false")
        SPUtils.remove(this, "name")
        SPUtils.remove(this, "projectId")
        // The unbind result is ignored in both callbacks.
        PushServiceFactory.getCloudPushService().unbindAccount(object : CommonCallback{
            override fun onSuccess(s: String) {
            }

            override fun onFailed(s: String, s1: String) {
            }

        })
        // Activities are finished through AppManager before the login screen is started.
        AppManager.getAppManager().finishAllActivity()
        startActivity(Intent(this,LoginActivity::class.java))
    }



    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }


    /**
     * Returns true when any check fails, not only on empty input. Each failing check shows its own
     * toast: two empty fields give two toasts (the empty strings match), while "abc" with an empty
     * confirmation gives the second and third.
     */
    override fun checkNull(): Boolean {
        var isNull = false
        if (TextUtils.isEmpty(getNewPassword())) {
            MyToast.showToast(this,"请输入新密码!")
            isNull = true
        }
        if (TextUtils.isEmpty(getSurePassword())) {
            MyToast.showToast(this,"请输入确认密码!")
            isNull = true
        }
        if (getNewPassword()!=getSurePassword()) {
            MyToast.showToast(this,"新密码和确认密码不一致，请重新输入!")
            isNull = true
        }
        return isNull
    }


    /**
     * Assigned in initView.
     */
    private lateinit var mNewPasswordEt: EditText
    private lateinit var mSurePasswordEt: EditText
    private lateinit var mSureBt: Button

}
