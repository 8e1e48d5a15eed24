/*
 * Holds the state for the user-picking screen and loads its users: initData copies the extras into
 * fields, and getUserRequest queries users by userType and matterId. On the first page the list is
 * cleared, new users are appended without duplicates and the view refreshes its items, while an
 * empty page ends paging and shows a notice if nothing was loaded.
 */
package com.fenritra.scenemanage.module.task.user

import android.content.Intent

import com.fenritra.scenemanage.base.presenter.BaseListPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.User
import com.fenritra.scenemanage.model.UserModel

class RelationUserPresenter : BaseListPresenter<RelationUserContract.IRelationUserView>(), RelationUserContract.IRelationUserPresenter {

    val userList = mutableListOf<User>()
    /**
     * Replaced with an empty list in initData if it reads as null, so the item delegate gets a
     * list.
     */
    var selectUserList: MutableList<User>? = null
    var isSingle = false
    var userType = "transmit"
    private var matterId = ""

    override fun initData(intent: Intent) {
        selectUserList = intent.getSerializableExtra("selectUserList") as MutableList<User>
        isSingle = intent.getBooleanExtra("isSingle", false)
        userType = intent.getStringExtra("userType") as String
        matterId = intent.getStringExtra("matterId") as String
        if (selectUserList == null){
            selectUserList = mutableListOf()
        }
    }

    override fun getUserRequest() {
        // pageNum is not sent; the same userType and matterId query is repeated for each page.
        addSubscription(apiStores!!.queryTransmitUser(userType,matterId),
                object : ApiCallback<UserModel>() {
                    override fun onSuccess(model: UserModel) {
                        if (model.state == 1) {
                            if (pageNum == 1) {
                                userList.clear()
                                iView!!.refreshAdapter()
                            }
                            if (model.data!!.userList!!.isNotEmpty()) {
                                for (user in model.data!!.userList!!) {
                                    // contains relies on User's equality, so users already listed
                                    // are skipped and a repeated page adds nothing.
                                    if (!userList.contains(user)){
                                        userList.add(user)
                                    }
                                }
                                iView!!.initItemData()
                                iView!!.refreshAdapter()
                                iView!!.noticeDismiss()
                            } else {
                                iView!!.setLoadMoreEnable(false)
                                // The notice appears only while the list is still empty, for
                                // example when a first page returns zero users.
                                if (userList.size == 0) {
                                    iView!!.noticeShow("没有数据-_-")
                                }
                            }
                        } else {
                            iView!!.toast(model.message)
                        }
                    }

                    override fun onFailure(msg: String) {
                        // Failure handling goes to the base presenter along with the current
                        // count.
                        requestListFail(userList.size, msg)
                    }

                    override fun onFinish() {
                        iView!!.setRefreshComplete()
                    }
                }
        )
    }
}
