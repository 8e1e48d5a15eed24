/*
 * Runs the login screen and wires its views to two presenters: one for login and one for the
 * version check. Both presenters are attached in loadPresenter and detached in onDestroy. On
 * Android 6.0 and later, initData first asks for runtime permissions and creates the download
 * directory only once they are granted; it then restores the saved credentials and address type,
 * hides the address selector and requests the version check. Pressing the login button copies the
 * trimmed fields into the presenter before loginRequest. loginSuccess then opens either SMS
 * verification or project selection by flag and finishes through AppManager.
 */
package com.fenritra.scenemanage.module.login

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.base.activity.BaseActivity
import com.fenritra.scenemanage.interfaces.IPermissionListener
import com.fenritra.scenemanage.module.common.CommonContract
import com.fenritra.scenemanage.module.common.CommonPresenter
import com.fenritra.scenemanage.service.DownloadSoftService
import com.fenritra.scenemanage.utils.constants.UserConstants
import com.fenritra.scenemanage.view.UpdateDialog
import com.garlerix.libutils.common.Eyes
import com.garlerix.libutils.common.VersionUtils

class LoginActivity : BaseActivity(), LoginContract.ILoginView, CommonContract.ICommonView {

    private val mPresenter = LoginPresenter()
    /**
     * Only used for the version check, whose result comes back through updateDialog.
     */
    private val commonPresenter = CommonPresenter()
    override fun getLayoutId() = R.layout.activity_login

    private lateinit var nameEt: EditText
    private lateinit var passwordEt: EditText
    private lateinit var getPasswordCb: CheckBox
    private lateinit var loginBt: Button
    private lateinit var versionTv: TextView
    private lateinit var typeRg: RadioGroup
    private lateinit var typeLocalRb: RadioButton
    private lateinit var typeCompanyRb: RadioButton
    private lateinit var typeCloudRb: RadioButton

    override fun loadPresenter() {
        mPresenter.attachView(this)
        commonPresenter.attachView(this)
    }

    override fun initView() {
        nameEt = findViewById(R.id.username_et_login_a)
        passwordEt = findViewById(R.id.password_et_login_a)
        getPasswordCb = findViewById(R.id.get_password_cb_login_a)
        loginBt = findViewById(R.id.login_bt_login_a)
        versionTv = findViewById(R.id.version_tv_login_a)
        typeLocalRb = findViewById(R.id.type_local_rb_login_a)
        typeCompanyRb = findViewById(R.id.type_company_rb_login_a)
        typeCloudRb = findViewById(R.id.type_cloud_rb_login_a)
        typeRg = findViewById(R.id.type_rg_login_a)

        Eyes.setStatusBarLightMode(this, Color.WHITE)
    }

    override fun initListener() {
        // Forwards the raw checked view id; mapping it to an address type is left to the
        // presenter.
        typeRg.setOnCheckedChangeListener { _, i -> mPresenter.setAddressType(i) }
        loginBt.setOnClickListener(this)
    }

    override fun initData() {
        // Below Android 6.0 (M) permissions are granted at install, so the download directory is
        // set up straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            refreshPermissionStatus()
        else mPresenter.initDownloadDir()
        mPresenter.getAddressType()
        // initLogin fills username, password and isRemember, so it must run before the three reads
        // below.
        mPresenter.initLogin()
        nameEt.setText(mPresenter.username)
        passwordEt.setText(mPresenter.password)
        getPasswordCb.isChecked = mPresenter.isRemember
        val s = "当前版本：${VersionUtils.getVersionName(MyApplication.context)}"
        versionTv.text = s
        // The selector is hidden, though getAddressType above may still set which button is
        // checked.
        typeRg.visibility = View.GONE
        commonPresenter.getVersionRequest()
    }

    override fun otherViewClick(view: View) {
        when (view.id) {
            R.id.login_bt_login_a -> {
                // loginRequest receives only the remember flag, so the credentials must be written
                // to the presenter first.
                mPresenter.username = nameEt.text.toString().trim()
                mPresenter.password = passwordEt.text.toString().trim()
                mPresenter.loginRequest(getPasswordCb.isChecked)
            }
        }
    }

    override fun setAddressType(isLocal: Boolean, isCompany: Boolean, isCloud: Boolean) {
        typeLocalRb.isChecked = isLocal
        typeCompanyRb.isChecked = isCompany
        typeCloudRb.isChecked = isCloud
    }

    override fun loginSuccess(vFlag: String) {
        // Set on every login result, before routing.
        UserConstants.isSceneFirst = true
        // "0" opens verification of type changePhone, "-1" opens type bindingPhone, and "1" or any
        // other value goes to project selection; each branch finishes through AppManager.
        when (vFlag) {
            "0" -> {
                toast("更换手机登录，请验证...")
                val intent = Intent(this, CheckoutMessageActivity::class.java)
                intent.putExtra("type", "changePhone")
                startActivity(intent)
                AppManager.appManager.finishActivity()
            }
            "-1" -> {
                toast("未绑定手机号，请绑定...")
                val intent = Intent(this, CheckoutMessageActivity::class.java)
                intent.putExtra("type", "bindingPhone")
                startActivity(intent)
                AppManager.appManager.finishActivity()
            }
            "1" -> {
                val intent = Intent(this, SelectProjectActivity::class.java)
                startActivity(intent)
                AppManager.appManager.finishActivity()
            }
            else -> {
                val intent = Intent(this, SelectProjectActivity::class.java)
                startActivity(intent)
                AppManager.appManager.finishActivity()
            }
        }
    }

    override fun updateDialog(content: String) {
        // An empty string means no update, so no dialog is shown.
        if (content.isEmpty()) return
        val dialog = UpdateDialog(this)
        dialog.content = content
        dialog.setISureDialogBack(
            object : UpdateDialog.ISureDialogBack {
                // Only the confirm action is handled; it starts DownloadSoftService for a
                // background download.
                override fun sure() {
                    toast("后台下载中...")
                    val intent = Intent(this@LoginActivity, DownloadSoftService::class.java)
                    startService(intent)
                }
            }
        )
        dialog.show()
    }

    private fun refreshPermissionStatus() {
        val permissions = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA
        )
        handlePermissions(permissions, object : IPermissionListener {
            override fun onGranted() {
                mPresenter.initDownloadDir()
            }

            // On this path initDownloadDir is not called. A denied READ_PHONE_STATE produces no
            // toast, since only three of the four permissions are matched.
            override fun onDenied(deniedPermissions: List<String>) {
                for (s in deniedPermissions) {
                    when (s) {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE -> toast("禁止了权限，无法使用内存卡...")
                        Manifest.permission.ACCESS_COARSE_LOCATION -> toast("禁止了权限，无法使用定位服务...")
                        Manifest.permission.CAMERA -> toast("禁止了权限，无法使用相机拍照...")
                    }
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
        commonPresenter.detachView()
    }

}
