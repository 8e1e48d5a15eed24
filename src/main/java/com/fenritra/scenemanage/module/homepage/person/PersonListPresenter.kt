/*
 * Holds the state of the person list screen and fills it in one of two ways. initData reads
 * "type": "all" copies a passed user list, while "createChatType" keeps the passed ModuleShare.
 * For "createChatType", getUserRequest later loads the project's people and drops the logged-in
 * user. The activity's adapter reads userList directly, so every change here is followed by
 * refreshAdapter on the view.
 */
package com.fenritra.scenemanage.module.homepage.person

import android.content.Intent

import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.base.presenter.ApiPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.ModuleShare
import com.fenritra.scenemanage.model.User
import com.fenritra.scenemanage.model.UserModel
import com.garlerix.libutils.common.SPUtils

class PersonListPresenter : ApiPresenter<PersonListContract.IUserListView>(), PersonListContract.IUserListPresenter {

    val userList = ArrayList<User>()
    var type = ""
    var moduleShare: ModuleShare? = null

    override fun initData(intent: Intent) {
        // The "type" extra is required, because the non-null cast throws when it is absent.
        type = intent.getStringExtra("type") as String
        if(type == "all") {
            // The passed list is appended to whatever userList already holds.
            userList.addAll(intent.getSerializableExtra("userList") as List<User>)
        }
        else if(type == "createChatType") {
            moduleShare = intent.getSerializableExtra("moduleShare") as ModuleShare
        }
    }

    override fun getUserRequest() {
        addSubscription(getApiStores()!!.getProjectUser("allPerson"), object : ApiCallback<UserModel>() {
            override fun onSuccess(model: UserModel) {
                // Only state 1 changes the list; with any other state, the callback's only effect
                // is to end the refresh in onFinish.
                if (model.state == 1) {
                    //这里获取项目人员列表，并排除当前登录用户
                    userList.clear()
                    // The view is told about the emptied list before filtering, so stale rows go
                    // away even if nothing is added.
                    iView!!.refreshAdapter()
                    if (model.data!!.userList!!.isNotEmpty()) {
                        iView!!.noticeDismiss()
                        for(user in model.data!!.userList!!) {
                            // This drops the logged-in user, so a response of 3 users that
                            // includes the current one leaves 2 rows.
                            if(user.username != SPUtils.get(MyApplication.context,"username","")) {
                                userList.add(user)
                            }
                        }
                        iView!!.refreshAdapter()
                    } else if (userList.size == 0) {
                        iView!!.noticeShow("没有数据-_-")
                    }
                }
            }

            override fun onFailure(msg: String) {
                iView!!.toast(msg)
                iView!!.noticeShow("获取失败，点击刷新试试...")
            }

            // This runs after both success and failure, so the refresh indicator always stops.
            override fun onFinish() {
                iView!!.setRefreshComplete()
            }
        })
    }
}
