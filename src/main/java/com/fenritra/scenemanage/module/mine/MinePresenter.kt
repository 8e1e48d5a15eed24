/*
 * Loads the current user's profile from the server, stores the first returned user locally and
 * tells the fragment view to show it. getUserInfoRequest shows the loading indicator and
 * subscribes to the request through addSubscription. Its callback handles success, failure and
 * finish, and hideLoading runs in onFinish.
 */
package com.fenritra.scenemanage.module.mine

import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.base.presenter.ApiPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.User
import com.fenritra.scenemanage.model.UserModel
import com.fenritra.scenemanage.utils.constants.UserConstants
import com.garlerix.libutils.common.SPUtils

class MinePresenter : ApiPresenter<MineContract.IMineFragmentView>(), MineContract.IMineFragmentPresenter {
    override fun getUserInfoRequest() {
        iView!!.showLoading()
        apiStores!!.getUserInfo("YOUR_USER_KEY").let {
            addSubscription(it, object : ApiCallback<UserModel>() {
                override fun onSuccess(model: UserModel) {
                    // A state of 1 counts as success; any other state shows the server's message
                    // instead.
                    if (model.state == 1) {
                        UserConstants.personInfo = true
                        // With an empty list nothing is saved and setUserInfo is not called,
                        // though personInfo was already set; only the first user in the list is
                        // used.
                        if (model.data!!.userList!!.isNotEmpty()) {
                            model.data!!.userList!![0].let {
                                saveUserInfo(it)

                                iView!!.setUserInfo()
                            }
                        }
                    } else {
                        iView!!.toast(model.message)
                    }
                }

                override fun onFailure(msg: String) {
                    iView!!.toast(msg)
                }

                override fun onFinish() {
                    iView!!.hideLoading()
                }
            })
        }
    }

    /**
     * 保存用户数据至本地
     */
    private fun saveUserInfo(user: User) {
        SPUtils.put(MyApplication.context, "projectUserId", user.projectUserId)
        SPUtils.put(MyApplication.context, "name", user.name)
        SPUtils.put(MyApplication.context, "phone", user.phone)
        SPUtils.put(MyApplication.context, "email", user.email)
        SPUtils.put(MyApplication.context, "image", user.image)
        SPUtils.put(MyApplication.context, "userTag", user.userTag)

        // Called only after all six values are written, so it runs with the new user data already
        // stored.
        refreshApiStores()
    }
}
