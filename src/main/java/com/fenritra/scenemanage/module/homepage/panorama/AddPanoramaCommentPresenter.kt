/*
 * Sends a panorama comment for the id taken from the launching intent. initData must run first,
 * because id stays empty until then. addCommentRequest then pulls the text from the view and
 * refuses it if empty. Otherwise it posts the text with the appendix and user ids, showing a
 * loading state until the call finishes.
 */
package com.fenritra.scenemanage.module.homepage.panorama

import android.content.Intent
import android.text.TextUtils
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.base.presenter.ApiPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.Base
import com.fenritra.scenemanage.utils.event.ModuleListEvent
import org.greenrobot.eventbus.EventBus

class AddPanoramaCommentPresenter : ApiPresenter<AddPanoramaCommentContract.IAddPanoramaCommentView>(), AddPanoramaCommentContract.IAddPanoramaCommentPresenter {
    private var id = ""

    override fun initData(intent: Intent) {
        // The cast throws if the extra is absent, so a missing "id" fails here rather than at send
        // time.
        id = intent.getStringExtra("id") as String
    }

    override fun addCommentRequest(appendix: String, userIdList: String) {
        val comment = getIView()!!.getComment()

        // An empty comment stops here with a toast, before any loading indicator is shown.
        if (TextUtils.isEmpty(comment)) {
            getIView()!!.toast("内容不能为空...")
            return
        }
        getIView()!!.showLoading()
        addSubscription(getApiStores()!!.addPanoramaComment(id, comment, appendix, "0", userIdList, "com.fenritra.scenemanage.module.message.notice.DynamicActivity"), object : ApiCallback<Base>() {
            override fun onSuccess(model: Base) {
                // Only state 1 counts as success. It broadcasts a ModuleListEvent of type "add"
                // for any subscribers, then closes the current activity; any other state shows the
                // server's message.
                if (model.state == 1) {
                    getIView()!!.toast("发布成功!")
                    val event = ModuleListEvent()
                    event.type = "add"
                    EventBus.getDefault().post(event)
                    AppManager.getAppManager().finishActivity()
                } else {
                    getIView()!!.toast(model.message)
                }
            }

            override fun onFailure(msg: String) {
                getIView()!!.toast(msg)
            }

            // This runs after either outcome and hides the loading indicator shown before the
            // request.
            override fun onFinish() {
                getIView()!!.hideLoading()
            }

        })
    }
}
