/*
 * Reads the project, the preselected users and the single-selection flag from the launching
 * intent. It then fetches the project's check users into userList, which the selection screen
 * displays and marks against selectUserList.
 */
package com.fenritra.scenemanage.module.homepage.check.user

import android.content.Intent

import com.fenritra.scenemanage.base.presenter.BaseListPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.Project
import com.fenritra.scenemanage.model.User
import com.fenritra.scenemanage.model.UserModel
import com.fenritra.scenemanage.utils.constants.UserConstants

/**
 * 功能：选择负责人Presenter
 */
internal class SelectCheckUserPresenter : BaseListPresenter<SelectCheckUserContract.ISelectCheckUserView>(), SelectCheckUserContract.ISelectCheckPresenter {

    /**
     * Null until initData runs; the screen's item delegate receives this same list.
     */
    var selectUserList: MutableList<User>? = null
    /**
     * 是否只用选一个人员
     */
    var isSingle = false
    /**
     * Stays null when no project is passed; the first request then builds one from the current
     * project id and keeps it.
     */
    private var project: Project? = null
    var userList = mutableListOf<User>()

    override fun initData(intent: Intent) {
        if (intent.getSerializableExtra("project") != null) {
            project = intent.getSerializableExtra("project") as Project
        }
        selectUserList = intent.getSerializableExtra("selectUserList") as MutableList<User>
        // Defaults to false when the extra is absent.
        isSingle = intent.getBooleanExtra("isSingle", false)

        if (selectUserList == null) {
            selectUserList = mutableListOf()
        }
    }

    override fun getUserRequest() {
        if (project == null) {
            project = Project()
            project!!.projectId = UserConstants.projectId
        }
        // Only the project id is sent, so pageNum is used here solely to decide whether to clear
        // the list.
        addSubscription(apiStores!!.getCheckUser(project!!.projectId), object : ApiCallback<UserModel>(){
            override fun onSuccess(model: UserModel) {
                if (model.state == 1) {
                    if (pageNum == 1) {
                        userList.clear()
                    }
                    if (model.data!!.userList!!.isNotEmpty()) {
                        userList.addAll(model.data!!.userList!!)
                        // Lets the delegate see the new users before the adapter redraws.
                        iView!!.initItemData()
                        iView!!.refreshAdapter()
                        iView!!.noticeDismiss()
                    } else {
                        // An empty response turns off load more and shows the notice only when no
                        // users are held at all.
                        iView!!.setLoadMoreEnable(false)
                        if (userList.size == 0) {
                            iView!!.noticeShow("没有用户...")
                        }
                    }

                } else {
                    iView!!.toast(model.message)
                }
            }

            override fun onFailure(msg: String) {
                // Unlike a non-1 state, which only toasts, a failure also shows a retry notice.
                iView!!.toast(msg)
                iView!!.noticeShow("获取失败，点击刷新试试...")
            }

            override fun onFinish() {
                iView!!.setRefreshComplete()
            }

        })
    }
}
