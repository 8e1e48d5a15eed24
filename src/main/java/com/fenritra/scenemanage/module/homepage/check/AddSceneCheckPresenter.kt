/*
 * Drives the add or edit scene-check screen. initData reads a type from the intent, then either
 * builds a new SceneCheck from location extras or takes a passed SceneCheck, and hands it to the
 * view with a flag saying whether it is new. The view can read the chosen inspectors back as
 * comma-joined names or ids and can store coordinates. updateRequest stamps the current user and
 * project onto the record and, for the add type only, serializes it to JSON and publishes it. On
 * success a ModuleListEvent is posted and the screen is finished.
 */
package com.fenritra.scenemanage.module.homepage.check

import android.content.Intent
import com.google.gson.Gson
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.base.presenter.ApiPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.Base
import com.fenritra.scenemanage.model.SceneCheck
import com.fenritra.scenemanage.model.User
import com.fenritra.scenemanage.utils.constants.UserConstants
import com.fenritra.scenemanage.utils.event.ModuleListEvent
import com.garlerix.libutils.common.CommonUtils
import org.greenrobot.eventbus.EventBus

/**
 * 添加 现场检查Presenter
 */
class AddSceneCheckPresenter : ApiPresenter<AddSceneCheckContract.IAddSceneCheckView>(), AddSceneCheckContract.IAddSceneCheckPresenter {

    /**
     * Holds "addType" or "updateType" from the intent, and chooses both the setup path and whether
     * a submit sends anything.
     */
    var type: String? = null     // 页面类型
    lateinit var sceneCheck: SceneCheck             // 现场检查类

    /**
     * Filled by the view; order is kept in both joined strings below.
     */
    val checkUserList: MutableList<User> = ArrayList()        // 检查人员集合

    private var latitude = 0.0              // 纬度
    private var longitude = 0.0             // 经度

    /**
     * Joins names with commas and no spaces, for example names A and B give "A,B", and an empty
     * list gives "".
     */
    fun getCheckUserName(): String {        // 获取检查人员名字
        val sb = StringBuilder()
        val size = checkUserList.size
        for (i in 0 until size) {
            if (i == 0)
                sb.append(checkUserList[i].name)
            else {
                sb.append(",")
                sb.append(checkUserList[i].name)
            }
        }
        return sb.toString()
    }

    /**
     * Same join as the names but with user ids, for example ids 3 and 7 give "3,7".
     */
    fun getCheckUserId(): String {      // 获取检查人员id
        val sb = StringBuilder()
        val size = checkUserList.size
        for (i in 0 until size) {
            if (i == 0)
                sb.append(checkUserList[i].userId)
            else {
                sb.append(",")
                sb.append(checkUserList[i].userId)
            }
        }
        return sb.toString()
    }

    fun isLocation(): Boolean {
        // A fix counts as present unless both values are zero: (0.0, 0.0) is false, while (0.0,
        // 116.4) is true.
        return latitude != 0.0 || longitude != 0.0
    }

    override fun initData(intent: Intent) {
        type = intent.getStringExtra("type")
        if (type == "addType") {                                       //添加 类型
            sceneCheck = SceneCheck()
            // The casts throw if the locationId or location extra is missing, so an add launch
            // must carry both.
            sceneCheck.locationId = intent.getStringExtra("locationId") as String
            sceneCheck.location = intent.getStringExtra("location") as String
            iView!!.initToolBar("添加现场检查", true)
            // The true flag marks the record as new; the edit branch passes false.
            iView!!.setData(sceneCheck, true)
        } else if (type == "updateType") {                               //更新 类型
            // In edit mode the record comes whole as a Serializable extra under the key
            // "SceneCheck".
            sceneCheck = intent.getSerializableExtra("SceneCheck") as SceneCheck
            iView!!.initToolBar("编辑现场检查", true)
            iView!!.setData(sceneCheck, false)
        }
    }

    override fun setLocation(latitude: Double, longitude: Double) {
        this.latitude = latitude
        this.longitude = longitude
    }

    override fun updateRequest(appendix: String, deleteImage: String, userIdList: String) {
        // Loading is shown here and hidden in the callback's onFinish.
        iView!!.showLoading()
        // The current user and project are written onto the record before any type check, so both
        // modes get them.
        sceneCheck.userId = UserConstants.userId
        sceneCheck.projectId = UserConstants.projectId

        // Only the add type reaches a request; with "updateType" nothing is sent.
        if (type == "addType") {
            addChange(appendix, userIdList)
        }
    }

    /**
     * 添加接口
     */
    private fun addChange(appendix: String, userIdList: String) {
        // isReform is converted in place, so the sceneCheck object keeps the converted value after
        // this call.
        sceneCheck.isReform = CommonUtils.stringToIs(sceneCheck.isReform)
        // The whole record, including the ids stamped above, is sent as one JSON string.
        val checkJson = Gson().toJson(sceneCheck)
        addSubscription(
                apiStores!!.publishSceneCheck(checkJson, appendix, userIdList,
                        "com.fenritra.scenemanage.module.message.notice.DynamicActivity"),
                object : ApiCallback<Base>() {
                    override fun onSuccess(model: Base) {
                        if (model.state == 1) {
                            iView!!.toast("发布成功!")
                            // Tells any ModuleListEvent subscriber that a record was added, before
                            // this screen is closed.
                            val listEvent = ModuleListEvent()
                            listEvent.type = "add"
                            EventBus.getDefault().post(listEvent)
                            AppManager.getAppManager().finishActivity()
                        } else {
                            iView!!.toast(model.message)
                        }
                    }
                    override fun onFailure(msg: String) {
                        (iView)!!.toast(msg)
                        // After a failed publish the message is shown and the view's status dialog
                        // is opened.
                        iView!!.selectStateDialog()
                    }
                    override fun onFinish() {
                        iView!!.hideLoading()
                    }
                })
    }

}
