/*
 * Fills a mention picker with users arranged under group entries, taking them either from the
 * intent's groupList and usersList extras or from a user-list API request for the current project.
 * Both paths build three lists: groupList holds the group entries, usersList holds the member
 * lists collected between group entries, and userList holds every member, sorted. After building
 * them, the view is told to set its menu adapter and refresh. The two getter methods read each
 * user's isSelect flag from userList.
 */
package com.fenritra.scenemanage.module.common.user

import android.content.Intent
import android.text.TextUtils
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.base.presenter.ApiPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.Project
import com.fenritra.scenemanage.model.User
import com.fenritra.scenemanage.model.UserModel
import com.fenritra.scenemanage.utils.constants.UserConstants
import com.garlerix.libutils.common.SPUtils

class SelectUserPresenter : ApiPresenter<SelectUserContract.ISelectUserView>(),SelectUserContract.ISelectUserPresenter {

  private var project: Project? = null
  var userList:MutableList<User> = ArrayList()
  var groupList:MutableList<User> = ArrayList()
  var usersList:MutableList<MutableList<User>> = ArrayList()
  var modeType = "group"

  override fun initData(intent: Intent) {
    if (intent.getSerializableExtra("project") != null){
      project = intent.getSerializableExtra("project") as Project
    }
    val tmpGroupList = intent.getSerializableExtra("groupList") as List<User>
    val tmpUsersList = intent.getSerializableExtra("usersList") as List<MutableList<User>>

    // Passed lists are reused only when both are non-empty; otherwise users are fetched from the
    // server.
    if (tmpGroupList.isNotEmpty() && tmpUsersList.isNotEmpty()){
      groupList.addAll(tmpGroupList)
      usersList.addAll(tmpUsersList)
      for (users in usersList){
        userList.addAll(users)
      }
      // sort() uses User's natural ordering.
      userList.sort()
      iView!!.setMenuAdapter()
      iView!!.refreshAdapter()
    }else{
      getUserRequest()
    }
  }

  /**
   * Any value other than "group" or "all" stays unchanged, but initMode is still called.
   */
  override fun changeModeType() {
    when (modeType) {
      "group" -> {
        modeType = "all"
      }
      "all" -> modeType = "group"
    }
    iView!!.initMode()
  }

  /**
   * Joins the ids of selected users with commas, so selected ids 3 and 7 give "3,7"; with nothing
   * selected the result is empty.
   */
  override fun getUserIdList(): String {
    val userIdList = StringBuilder()
    for (user in userList){
      if (user.isSelect){
        if (TextUtils.isEmpty(userIdList)){
          userIdList.append(user.userId)
        }else{
          userIdList.append(",").append(user.userId)
        }
      }
    }
    return userIdList.toString()
  }

  override fun getUserNameList(): String {
    var i = 0
    val userNameList = StringBuilder()
    for (user in userList){
      if (user.isSelect){
        i ++
        userNameList.append("@").append(user.name)
      }
      // This check runs inside the loop, so once every user in userList is selected, the names are
      // replaced by the all-members label. For example, three users with all three selected give
      // that label alone. An empty userList returns an empty string.
      if (i == userList.size){
        userNameList.delete(0,userNameList.length)
        userNameList.append("@全体人员")
      }
    }
    return userNameList.toString()
  }

  /**
   * 获取用户
   */
  override fun getUserRequest() {
    iView!!.showLoading()

    // Without a project extra, the request uses UserConstants.projectId and the stored
    // projectUserId and userTag preferences, which default to "".
    if (project == null){
      project = Project()
      project!!.projectId = UserConstants.projectId
      project!!.projectUserId = SPUtils.get(MyApplication.context, "projectUserId","") as String
      project!!.userTag = SPUtils.get(MyApplication.context, "userTag","") as String
    }

    addSubscription(apiStores!!.getUserList(project!!.projectId,project!!.projectUserId,project!!.userTag),object :
      ApiCallback<UserModel>() {
      override fun onSuccess(model: UserModel) {
        when (model.state) {
          1 -> if (model.data!!.userList!!.isNotEmpty()) {

            iView!!.noticeDismiss()
            var userListT: MutableList<User>? = null
            var userId = ""
            for (i in 0 until model.data!!.userList!!.size){
              val user = model.data!!.userList!![i]
              user.isSelect = false
              // An id containing "G" marks a group entry. The members that follow it get that
              // group's id as their parentId.
              if (user.userId.contains("G")){
                user.parentId = ""
                userId = user.userId
                groupList.add(user)
                // The first group only opens the member list
                if (userListT == null){
                  userListT = ArrayList()
                  continue
                }
                // The list is copied because the same buffer is cleared and reused for the next
                // group.
                usersList.add(ArrayList(userListT))
                userListT.clear()
              }else{
                user.parentId = userId
                if (userListT == null){
                  userListT = ArrayList()
                }
                userListT.add(user)
                userList.add(user)
              }
              // The last element flushes the open buffer. For example, [G1, a, G2, b] gives
              // groupList [G1, G2], usersList [[a], [b]] and userList [a, b].
              if (i == model.data!!.userList!!.size - 1){
                usersList.add(ArrayList(userListT!!))
                userListT.clear()
              }
            }

            userList.sort()

            iView!!.setMenuAdapter()
            iView!!.refreshAdapter()
          }
          else
          {
            iView!!.noticeShow("没有可以@的用户-_-")
          }
          else -> {
            // Any state other than 1 shows the server's message.
            iView!!.toast(model.message)
          }
        }
      }

      override fun onFailure(msg: String) {
        iView!!.toast(msg)
        iView!!.noticeShow("获取失败，点击刷新试试...")
      }

      // Loading is hidden here after either success or failure.
      override fun onFinish() {
        iView!!.hideLoading()
      }
    })
  }
}
