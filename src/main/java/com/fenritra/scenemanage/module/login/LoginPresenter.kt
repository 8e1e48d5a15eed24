/*
 * Loads saved login details and the chosen server address from SPUtils preferences, creates the
 * app's local storage directories, and runs the login request. The view reads or sets the
 * username, password and remember flag held here, then calls loginRequest, which sends the
 * credentials through the shared API stores. A reply with state 1 goes to saveLoginInfo. It writes
 * the profile back to preferences, binds the username for push, refreshes the API stores and hands
 * the vFlag to the view. username and password are lateinit, so initLogin or a direct assignment
 * must come before loginRequest, or reading them throws.
 */
package com.fenritra.scenemanage.module.login

import android.text.TextUtils
import com.alibaba.sdk.android.push.CommonCallback
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.base.presenter.ApiPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.http.HttpAddress
import com.fenritra.scenemanage.model.Login
import com.fenritra.scenemanage.model.LoginModel
import com.fenritra.scenemanage.utils.constants.DownloadConstants
import com.garlerix.libutils.common.CommonUtils
import com.garlerix.libutils.common.SPUtils
import java.io.File

class LoginPresenter : ApiPresenter<LoginContract.ILoginView>(), LoginContract.ILoginPresenter {

    lateinit var username: String
    lateinit var password: String
    var isRemember: Boolean = false

    /**
     * 初始化登录信息
     */
    override fun initLogin() {
        username = SPUtils[MyApplication.context, "username", ""] as String
        password = SPUtils[MyApplication.context, "password", ""] as String
        // saveLoginInfo always sets isEncryption to true, so once a login has succeeded the stored
        // password is decoded here with the same 72 argument used to encrypt it.
        val isEncryption = SPUtils[MyApplication.context, "isEncryption", false] as Boolean
        if (isEncryption) {
            password = CommonUtils.decodeString(password, 72).toString()
        }
        isRemember = SPUtils[MyApplication.context, "isRemember", false] as Boolean
    }

    override fun getAddressType() {
        // With nothing saved the default is 2, so the third option is checked. A stored value
        // outside 0..2 matches no branch and the view is left unchanged.
        val addressType = SPUtils[MyApplication.context, "addressType", 2] as Int
        when (addressType) {
            0 -> iView!!.setAddressType(true, false, false)
            1 -> iView!!.setAddressType(false, true, false)
            2 -> iView!!.setAddressType(false, false, true)
        }
    }

    override fun setAddressType(checkedId: Int) {
        // Any checked id other than the two named radio buttons falls back to 2, the same default
        // that getAddressType uses.
        var addressType = 2
        when (checkedId) {
            R.id.type_local_rb_login_a -> addressType = 0
            R.id.type_company_rb_login_a -> addressType = 1
        }
        // The new address type goes to HttpAddress before refreshApiStores runs, so the refresh
        // happens after the change.
        HttpAddress.initAddress(addressType)
        SPUtils.put(MyApplication.context, "addressType", addressType)
        refreshApiStores()
    }

    /**
     * Each directory is created, together with missing parents, only when absent, so repeated
     * calls leave existing folders as they are.
     */
    override fun initDownloadDir() {
        //新增照片的存放目录
        val addPhoto = File(DownloadConstants.ADD_PHOTO_LOCATION)
        if (!addPhoto.exists()) {
            addPhoto.mkdirs()
        }
        //照片的存放目录
        val photo = File(DownloadConstants.PHOTO_LOCATION)
        if (!photo.exists()) {
            photo.mkdirs()
        }
        //下载文件的存放目录
        val download = File(DownloadConstants.DOWNLOAD_LOCATION)
        if (!download.exists()) {
            download.mkdirs()
        }
        //本地看图功能图片的存放目录
        val localView = File(DownloadConstants.LOCAL_VIEWER_LOCATION)
        if (!localView.exists()) {
            localView.mkdirs()
        }
    }

    override fun loginRequest(isRemember: Boolean) {
        this.isRemember = isRemember
        // TextUtils.isEmpty is true for null or "", so a request is sent only when both fields
        // hold text.
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            iView!!.showLoading()
            // The password is passed through CommonUtils.hashKeyForDisk before it is sent, not in
            // its typed form.
            addSubscription(apiStores!!.login(username, CommonUtils.hashKeyForDisk(password)), object : ApiCallback<LoginModel>() {

                override fun onSuccess(model: LoginModel) {
                    // Only state 1 counts as success; any other state shows the server's message
                    // and saves nothing.
                    if (model.state == 1) {
                        saveLoginInfo(model.data!!)
                    } else {
                        iView!!.toast(model.message)
                    }
                }

                override fun onFailure(msg: String) {
                    iView!!.toast(msg)
                }

                override fun onFinish() {
                    // Hides the loading indicator that was shown before the request.
                    iView!!.hideLoading()
                }
            })
        } else {
            iView!!.toast("用户名或密码不能为空！")
        }
    }

    /**
     * 保存登录成功后的用户信息
     */
    private fun saveLoginInfo(login: Login) {
        // The login flag is stored as the string "true", not a Boolean.
        SPUtils.put(MyApplication.context, "login", "true")
        SPUtils.put(MyApplication.context, "username", username)
        SPUtils.put(MyApplication.context, "isRemember", isRemember)
        // The password is kept, encrypted, only when the user chose to remember it. Otherwise it
        // is cleared, so initLogin later loads an empty password.
        if (isRemember) {
            SPUtils.put(MyApplication.context, "password", CommonUtils.encryptionString(password, 72).toString())
        } else {
            SPUtils.put(MyApplication.context, "password", "")
        }
        SPUtils.put(MyApplication.context, "isEncryption", true)
        SPUtils.put(MyApplication.context, "userId", login.userId)
        SPUtils.put(MyApplication.context, "selectProjectUserId", login.selectProjectUserId)
        SPUtils.put(MyApplication.context, "name", login.name)
        SPUtils.put(MyApplication.context, "account", login.username)
        SPUtils.put(MyApplication.context, "phone", login.phone)
        SPUtils.put(MyApplication.context, "email", login.email)
        SPUtils.put(MyApplication.context, "image", login.image)
        // Binds the username as the push account; neither callback takes any action on the result.
        PushServiceFactory.getCloudPushService().bindAccount(
                username, object : CommonCallback {
            override fun onFailed(s: String, s1: String) {
                return
            }

            override fun onSuccess(s: String) {
                return
            }
        })
        refreshApiStores()
        // The view is told of success only after every preference has been written and the API
        // stores refreshed.
        iView!!.loginSuccess(login.vFlag)
    }
}
