/*
 * Drives the home screen: it loads the scene header, module grid and paged content feed, and keeps
 * them in sync with the view. A refresh usually runs getUserInfoRequest, which saves the user,
 * starts IM login and then calls getSceneInfoRequest. Each successful scene response is cached by
 * project id, and initData replays that cache on the next launch. Dismissed reminders, the
 * last-seen feed item and the IM signature are kept in SPUtils preferences, so state carries
 * across sessions.
 */
package com.fenritra.scenemanage.module.homepage

import android.content.Intent

import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.base.presenter.BaseListPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.Menu
import com.fenritra.scenemanage.model.SceneContent
import com.fenritra.scenemanage.model.SceneInfo
import com.fenritra.scenemanage.model.SceneInfoModel
import com.fenritra.scenemanage.model.User
import com.fenritra.scenemanage.model.UserModel
import com.fenritra.scenemanage.model.UserSigModel
import com.fenritra.scenemanage.utils.constants.UserConstants
import com.garlerix.libutils.common.DateUtils
import com.garlerix.libutils.common.NetUtils
import com.garlerix.libutils.common.SPUtils

import java.util.HashMap

class HomePresenter : BaseListPresenter<HomeContract.IHomeView>(), HomeContract.IHomePresenter {

    val addMenuList = mutableListOf<Menu>()
    /**
     * Grid entries; each map holds a drawable resource id under "ItemImage" and a label under
     * "ItemText".
     */
    val moduleList = mutableListOf<Map<String, Any>>()
    /**
     * Feed rows for the adapter, including any inserted divider rows of type "notice".
     */
    val sceneContentList = mutableListOf<SceneContent>()
    val noticeList = mutableListOf<String>()
    /**
     * Set in initData and replaced by each successful scene response; closeRemind relies on it
     * being non-null.
     */
    var sceneInfo: SceneInfo? = null
    /**
     * Counts signature requests for the presenter's lifetime; nothing in this class resets it.
     */
    var getSignSize = 0

    /**
     * 初始化数据，优先使用缓存的工地数据
     */
    override fun initData(intent: Intent) {
        // A cache hit renders the full header at once. Without one, only the grid is built from an
        // empty SceneInfo, and the view gets no header data until a request succeeds.
        if (getCache("scene${UserConstants.projectId}") != null) {
            val sceneInfo = getCache("scene${UserConstants.projectId}") as SceneInfo
            this.sceneInfo = sceneInfo
            initSceneInfo(sceneInfo)
        } else {
            this.sceneInfo = SceneInfo()
            setModuleList(this.sceneInfo!!)
        }
    }

    /**
     * 初始化模块列表
     */
    override fun setModuleList(sceneInfo: SceneInfo) {
        // The string array and image array are parallel: index i in one matches index i in the
        // other.
        moduleList.clear()
        val strArray = MyApplication.context.resources.getStringArray(R.array.scene_module_list)
        val imgArray = MyApplication.context.resources.obtainTypedArray(R.array.scene_module_image_list)
        //初始化模块
        if (sceneInfo?.menuList != null) {
            for (item in sceneInfo.menuList!!) {
                // Menu items whose flag is 0 are skipped and do not count toward the limit.
                if (item.flag == 0) {
                    continue
                }
                // Names with no match in the string array add nothing. For example, 12 enabled
                // items that all match still stop at 9.
                for ((resultIndex, result) in strArray.withIndex()) {
                    if (item.name == result) {
                        val map = HashMap<String, Any>()
                        map["ItemImage"] = imgArray.getResourceId(resultIndex, R.mipmap.scene_other)
                        map["ItemText"] = strArray[resultIndex]
                        moduleList.add(map)
                        break
                    }
                }
                if (moduleList.size >= 9) {
                    break
                }
            }
            // Both menu lists are cached under a key that combines user id and project id.
            setCache("scene_module_${UserConstants.userId}${UserConstants.projectId}", sceneInfo.menuList!!)
            setCache("scene_parent_module_${UserConstants.userId}${UserConstants.projectId}", sceneInfo.parentMenuList!!)
        }
        //初始化更多
        val map = HashMap<String, Any>()
        // The last element of each array is always appended as the trailing entry, so the grid
        // holds at most 10 entries.
        map["ItemImage"] = imgArray.getResourceId(imgArray.length() - 1, R.mipmap.scene_other)
        map["ItemText"] = strArray[strArray.size - 1]
        moduleList.add(map)
        // The typed array is recycled only after its last resource id has been read.
        imgArray.recycle()
        iView!!.refreshModuleData()//更新模块UI
        UserConstants.sceneMenuFirst = false
    }

    /**
     * 初始化抬头工地数据
     */
    override fun initSceneInfo(sceneInfo: SceneInfo) {
        setModuleList(sceneInfo)
        if (sceneInfo.remind.isNotEmpty()) {
            val remindId = SPUtils.get(MyApplication.context, "homeRemind", "") as String
            // closeRemind stores the dismissed remind value under "homeRemind". A matching value
            // is blanked here, so a dismissed reminder is not shown again.
            if (remindId == sceneInfo.remind) {
                sceneInfo.remind = ""
            }
        }
        if (sceneInfo.noticeList == null) {
            sceneInfo.noticeList = mutableListOf()
        }
        noticeList.clear()
        for (it in sceneInfo.noticeList!!) {
            noticeList.add(it.content)
        }
        iView!!.initInfoData(sceneInfo)
        iView!!.refreshAdapter()
    }

    /**
     * 清空工地数据并刷新界面
     */
    override fun removeCache(sceneInfo: SceneInfo) {
        // Clears only in-memory data and the given SceneInfo; no cache call is made here.
        sceneInfo.remind = ""
        if (sceneInfo.noticeList == null) {
            sceneInfo.noticeList = mutableListOf()
        } else {
            sceneInfo.noticeList!!.clear()
        }
        moduleList.clear()
        sceneContentList.clear()
        iView!!.initInfoData(sceneInfo)
        iView!!.refreshModuleData()
        iView!!.refreshAdapter()
    }

    /**
     * 关闭提醒后
     */
    override fun closeRemind() {
        if (sceneInfo!!.remind.isNotEmpty()) {
            // initSceneInfo compares later reminders against this stored value.
            SPUtils.put(MyApplication.context, "homeRemind", sceneInfo!!.remind)
        }
    }

    /**
     * 关闭消息提醒后
     */
    override fun closeNotice() {
        // Stores the current date string; nothing in this class reads "homeNotice" back.
        SPUtils.put(MyApplication.context, "homeNotice", DateUtils.getStringDate())
    }

    /**
     * 请求工地数据
     */
    override fun getSceneInfoRequest() {
        // Pages after the first send the createTime of the last loaded row as a cursor. For
        // example, with pageNum 2 and 20 rows loaded, it sends row 19's createTime.
        val date = if (pageNum == 1 || sceneContentList.size <= 0) "" else sceneContentList[sceneContentList.size - 1].createTime
        addSubscription(apiStores!!.getSceneInfo(pageNum.toString(), date),
                object : ApiCallback<SceneInfoModel>() {
                    override fun onSuccess(model: SceneInfoModel) {
                        if (model.state == 1) {
                            if (pageNum == 1) {
                                sceneContentList.clear()
                                iView!!.refreshAdapter()
                                // A first-page result replaces the feed, so paging is turned back
                                // on.
                                iView!!.setLoadMoreEnable(true)
                            }
                            sceneInfo = model.data
                            if (sceneInfo!!.infoList!!.isNotEmpty()) {
                                sceneContentList.addAll(sceneInfo!!.infoList!!)
                                // Holds type+id of the feed's first row from the previous load.
                                val typeId = SPUtils.get(MyApplication.context, "typeId", "") as String
                                // 在上次查看到的第一条之前插入分隔提示
                                for ((resultIndex, result) in sceneContentList.withIndex()) {
                                    // An index-0 match means nothing is newer, so no divider is
                                    // added. For example, stored "a5" with rows [b7, c3, a5] puts
                                    // the divider at index 2 and shifts a5 to index 3. The loop
                                    // breaks right after inserting, so the list is not changed
                                    // while iteration continues.
                                    if ("${result.type}${result.id}" == typeId && resultIndex != 0) {
                                        val item = SceneContent()
                                        item.id = ""
                                        item.module = ""
                                        item.type = "notice"
                                        sceneContentList.add(resultIndex, item)
                                        break
                                    }
                                }
                                // Records the new head row so the next load can mark where new
                                // content starts.
                                SPUtils.put(MyApplication.context, "typeId", "${sceneContentList[0].type}${sceneContentList[0].id}")
                                iView!!.refreshAdapter()
                                iView!!.noticeDismiss()
                                // A page shorter than 20 rows is treated as the last page.
                                if (sceneInfo!!.infoList!!.size < 20) {
                                    iView!!.setLoadMoreEnable(false)
                                }
                            } else {
                                iView!!.setLoadMoreEnable(false)
                                if (sceneContentList.size == 0) {
                                    iView!!.noticeShow("没有数据-_-")
                                }
                            }
                            initSceneInfo(sceneInfo!!)
                            // initData reads this cached copy on the next start.
                            setCache("scene${UserConstants.projectId}", sceneInfo!!)
                        } else {
                            iView!!.toast(model.message)
                        }
                    }

                    override fun onFailure(msg: String) {
                        // Receives the current row count.
                        requestListFail(sceneContentList.size, msg)
                    }

                    override fun onFinish() {
                        // Stops the refresh indicator after success or failure.
                        iView!!.setRefreshComplete()
                    }
                }
        )
    }

    /**
     * 请求用户信息
     */
    override fun getUserInfoRequest() {
        // Without a network, the refresh is ended here because the chained scene request will not
        // run.
        if (!NetUtils.isConnected(MyApplication.context)) {
            iView!!.toast("网络已断开，请打开网络...")
            iView!!.setRefreshComplete()
            return
        }
        addSubscription(apiStores!!.getUserInfo("YOUR_API_TOKEN"), object : ApiCallback<UserModel>() {
            override fun onSuccess(model: UserModel) {
                if (model.state == 1) {
                    if (model.data!!.userList!!.isNotEmpty()) {
                        UserConstants.personInfo = true
                        saveUserInfo(model.data!!.userList!![0])
                        initIM()
                        iView!!.initAuthority()
                        // The user data is saved before the scene request starts.
                        getSceneInfoRequest()
                    } else {
                        // Each branch that does not reach getSceneInfoRequest ends the refresh
                        // itself. On the success path, getSceneInfoRequest's onFinish ends it
                        // instead.
                        iView!!.setRefreshComplete()
                    }
                } else {
                    iView!!.toast(model.message)
                    iView!!.setRefreshComplete()
                }
            }

            override fun onFailure(msg: String) {
                iView!!.toast(msg)
                iView!!.setRefreshComplete()
            }

            override fun onFinish() {

            }
        })
    }

    /**
     * 重新获取用户签名
     */
    override fun getUserSignRequest() {
        // Allows two requests (count 0→1 and 1→2); the third call sees 2 and asks the user to log
        // in again.
        if (getSignSize > 1) {
            iView!!.againLogin()
            return
        } else {
            getSignSize++
        }
        addSubscription(apiStores!!.getUserSign("YOUR_API_TOKEN"), object : ApiCallback<UserSigModel>() {
            override fun onSuccess(model: UserSigModel) {
                if (model.state == 1) {
                    SPUtils.put(MyApplication.context, "usersig", model.data!!.userSig)
                    // initIM loops back to this method if the stored signature is still empty, and
                    // the counter bounds that loop.
                    initIM()
                } else {
                    iView!!.toast(model.message)
                }
            }

            override fun onFailure(msg: String) {
                iView!!.toast(msg)
            }

            override fun onFinish() {

            }
        })
    }

    /**
     * 保存用户信息
     */
    private fun saveUserInfo(user: User) {
        SPUtils.put(MyApplication.context, "name", user.name) //姓名
        SPUtils.put(MyApplication.context, "projectUserId", user.projectUserId) //项目用户ID
        SPUtils.put(MyApplication.context, "phone", user.phone) //电话
        SPUtils.put(MyApplication.context, "email", user.email) //邮箱
        SPUtils.put(MyApplication.context, "image", user.image) //头像
        SPUtils.put(MyApplication.context, "userTag", user.userTag) //角色
        // Called only after all the user fields have been written.
        refreshApiStores()
    }

    /**
     * IM服务
     */
    override fun initIM() {
        val userSig = SPUtils.get(MyApplication.context, "usersig", "") as String
        if (userSig.isEmpty()) {
            // A successful signature request calls initIM again, which then logs in.
            getUserSignRequest()
        } else {
            // "username" is not written in this class, so it must already be in preferences.
            iView!!.loginIM(SPUtils.get(MyApplication.context, "username", "") as String, userSig)
        }
    }
}
