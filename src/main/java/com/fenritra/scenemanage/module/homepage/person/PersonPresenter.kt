/*
 * Loads the project's organisations, then its people, groups the people by organisation, and
 * passes both to the view's menu. Call getOrgRequest first: its success starts getUserRequest, and
 * grouping walks orgList in order. That order makes userList[i] the people of orgList[i], which
 * getUserList(position) relies on. Each successful response is saved to a cache under a key that
 * includes the project id.
 */
package com.fenritra.scenemanage.module.homepage.person

import com.fenritra.scenemanage.base.presenter.ApiPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.Org
import com.fenritra.scenemanage.model.OrgModel
import com.fenritra.scenemanage.model.User
import com.fenritra.scenemanage.model.UserModel
import com.fenritra.scenemanage.utils.constants.UserConstants

class PersonPresenter : ApiPresenter<PersonContract.IPersonView>(),PersonContract.IPersonPresenter{

    /**
     * The position follows orgList order; it throws if the position is past the groups built, for
     * example before the user request has completed.
     */
    override fun getUserList(position: Int): List<User> {
        return userList[position]
    }

    /**
     * Holds the ungrouped response, kept for the total count.
     */
    var allUserList: List<User> = ArrayList()
    private val orgList = ArrayList<Org>()
    /**
     * Holds one list of people per organisation, in the same order as orgList.
     */
    private val userList = ArrayList<List<User>>()

    override fun getOrgRequest() {
        addSubscription(getApiStores()!!.getProjectOrg("allGroup"), object : ApiCallback<OrgModel>() {
            override fun onSuccess(model: OrgModel) {
                if (model.state == 1) {
                    iView!!.noticeDismiss()
                    orgList.clear()
                    // In OrgModel, the data field named userList carries the Org entries.
                    if (model.data!!.userList!!.isNotEmpty()) {
                        iView!!.noticeDismiss()
                        orgList.addAll(model.data!!.userList!!)
                        // People are fetched only after organisations arrive, because grouping
                        // needs orgList.
                        getUserRequest()
                    } else if (orgList.size == 0) {
                        iView!!.noticeShow("项目下没有单位-_-")
                    }
                    // The cache is written even for an empty result, which replaces any earlier
                    // cached organisations.
                    setOrgCache()
                } else {
                    iView!!.toast(model.message)
                }
            }

            override fun onFailure(msg: String) {
                iView!!.toast(msg)
                iView!!.noticeShow("获取失败，点击刷新试试...")
            }

            override fun onFinish() {

            }
        })
    }

    fun getUserRequest() {
        // The loading indicator is hidden in onFinish, whether the request succeeds or fails.
        iView!!.showLoading()
        addSubscription(getApiStores()!!.getProjectUser("allPerson"), object : ApiCallback<UserModel>() {
            override fun onSuccess(model: UserModel) {
                if (model.state == 1) {
                    userList.clear()
                    if (model.data!!.userList!!.isNotEmpty()) {
                        iView!!.noticeDismiss()
                        allUserList = model.data!!.userList!!
                        //按组织将user人员进行分类
                        for (org in orgList) {
                            val list = ArrayList<User>()
                            for (user in allUserList) {
                                if (user.orgId == org.projectOrgUid) {
                                    list.add(user)
                                }
                            }
                            userList.add(list)
                        }
                        // This counts all users, including those matching no organisation; in the
                        // example above it is "4".
                        iView!!.setAllSize(allUserList.size.toString() + "")
                        iView!!.setMenuAdapter(orgList, userList)
                    } else {
                        iView!!.noticeShow("没有数据-_-")
                    }
                    // The grouped lists are cached even when empty.
                    setUserCache()
                } else {
                    iView!!.toast(model.message)
                }
            }

            override fun onFailure(msg: String) {
                iView!!.toast(msg)
                iView!!.noticeShow("获取失败，点击刷新试试...")
            }

            override fun onFinish() {
                iView!!.hideLoading()
            }
        })
    }

    private fun getOrgCache() {
        // The cached value is cast without checking its type, and the items are added to orgList
        // without clearing it first.
        val list = getCache("person_org_" + UserConstants.projectId) as List<Org>?
        if (list != null) {
            orgList.addAll(list)
        }
    }

    private fun setOrgCache() {
        setCache("person_org_" + UserConstants.projectId, orgList)
    }

    private fun getUserCache() {
        // Cached groups are appended to userList, so they only line up with orgList if both caches
        // were written by the same request pair.
        val cache = getCache("person_user_" + UserConstants.projectId) as List<List<User>>?
        if (cache != null) {
            this.userList.addAll(cache)
        }
    }

    private fun setUserCache() {
        setCache("person_user_" + UserConstants.projectId, userList)
    }
}
