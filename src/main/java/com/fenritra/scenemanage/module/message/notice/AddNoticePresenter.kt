/*
 * Holds a Notice being composed and publishes it. initData resets the notice fields, copies the
 * current project's ids, name and user tag from shared preferences, then asks the view to show
 * them. addRequest validates the notice, serialises it to JSON with Gson and sends it with the
 * attachment, deleted-image and recipient strings. On success it posts a NoticeListEvent and
 * closes the current activity.
 */
package com.fenritra.scenemanage.module.message.notice

import android.content.Intent
import android.text.TextUtils
import com.google.gson.Gson
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.base.presenter.ApiPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.Base
import com.fenritra.scenemanage.model.Notice
import com.fenritra.scenemanage.model.Project
import com.fenritra.scenemanage.module.message.notice.AddNoticeContract.IAddNoticePresenter
import com.fenritra.scenemanage.module.message.notice.AddNoticeContract.IAddNoticeView
import com.fenritra.scenemanage.utils.constants.UserConstants
import com.fenritra.scenemanage.utils.event.NoticeListEvent
import com.garlerix.libutils.common.DateUtils
import com.garlerix.libutils.common.SPUtils
import org.greenrobot.eventbus.EventBus
import java.io.File

class AddNoticePresenter : ApiPresenter<IAddNoticeView>(), IAddNoticePresenter{

    var notice = Notice()
    var project = Project()
    val selectFileList: MutableList<File> = ArrayList()

    override fun initData(intent : Intent) {

        notice.id = ""
        notice.type = "T"
        notice.meetType = "BD"
        // topDate holds today's date, and meetTime holds today's date plus the current time joined
        // by a space, both from DateUtils.
        notice.topDate = DateUtils.getStringDate()
        notice.meetTime = DateUtils.getStringDate() + " " + DateUtils.getDateOfTime()
        notice.top = "0"
        notice.important = "0"
        notice.title = ""
        notice.content = ""
        notice.position = ""
        notice.aboutPersonName = ""
        //项目id 用户id
        project.projectId = SPUtils[MyApplication.getContext(), "projectId", "" ] as String
        project.projectUserId = SPUtils[MyApplication.getContext(), "projectUserId", ""] as String
        //名字  角色
        project.projectName = SPUtils[MyApplication.getContext(), "project", ""] as String

        project.userTag = SPUtils[MyApplication.getContext(), "userTag", ""] as String

        // This call comes last so the view reads the notice and project only after they are
        // filled.
        iView!!.setData()
    }

    override fun addRequest(appendix: String, deleteImage: String, userIdList : String) {

        // Validation runs before loading is shown, so a rejected form returns without a request or
        // spinner.
        if(TextUtils.isEmpty(notice.title) || TextUtils.isEmpty(notice.content)){
            iView!!.toast("标题或内容不能为空!")
            return
        }
            // userId comes from UserConstants at submit time; projectId is the picked project
            // (initData starts it as the current one).
            notice.userId = UserConstants.userId
            notice.projectId = project.projectId
            iView!!.showLoading()
            val gson = Gson()
            val postStr = gson.toJson(notice)

            // The fourth argument is the fully qualified NoticeListActivity class name as a plain
            // string, so renaming or moving that class will not update it.
            addSubscription(apiStores!!.publishNotice(postStr,appendix, userIdList,"com.fenritra.scenemanage.module.message.notice.NoticeListActivity" ), object : ApiCallback<Base>(){
                override fun onSuccess(model: Base) {
                    if(model.state == 1){

                            iView!!.toast("发布成功!")
                            val event = NoticeListEvent()
                            event.type = "add"
                            // The add event lets any subscribed notice list react to the new entry
                            // before this screen is closed.
                            EventBus.getDefault().post(event)
                            AppManager.getAppManager().finishActivity()
                    }else{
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
