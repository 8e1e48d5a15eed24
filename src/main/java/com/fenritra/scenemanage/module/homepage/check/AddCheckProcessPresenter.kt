/*
 * Submits one rectification-handling record for a scene check. initData stores the check id from
 * the intent, the activity's switch sets state, and addProcessRequest reads the content from the
 * view, rejects empty text, then sends id, state and content. If the server reports success, the
 * current activity gets RESULT_OK and is finished, so whoever started it can react.
 */
package com.fenritra.scenemanage.module.homepage.check

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.base.presenter.ApiPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.Base

/**
 * 添加整改处理 Presenter
 */
class AddCheckProcessPresenter: ApiPresenter<AddCheckProcessContract.IAddCheckProcessView>(), AddCheckProcessContract.IAddCheckProcessPresenter  {

    var sceneCheckId = ""                           // 现场检查ID
    var state = "0"                       // 是否整改完成 0-未完成,1-完成

    override fun initData(intent: Intent) {
        // The cast throws if the intent has no "id" extra, so the launcher must always supply it.
        sceneCheckId = intent.getStringExtra("id") as String
    }

    override fun addProcessRequest() {
        val content = iView!!.getContent()
        // Stops before any network call when the text is empty, showing a prompt instead.
        if (TextUtils.isEmpty(content)) {
            iView!!.toast("整改情况不能为空!")
            return
        }
        addSubscription(apiStores!!.addCheckProcess(
                sceneCheckId, state, content
        ), object : ApiCallback<Base>(){
            override fun onSuccess(model: Base) {
                // A state of 1 means the server accepted the record; any other value shows the
                // server's message and leaves the screen open.
                if (model.state == 1) {
                    iView!!.toast("处理成功")
                    // RESULT_OK is set before finishing so the caller sees it in its activity
                    // result.
                    AppManager.getAppManager().currentActivity().setResult(Activity.RESULT_OK)
                    AppManager.getAppManager().finishActivity()
                } else {
                    iView!!.toast(model.message)
                }
            }
            override fun onFailure(msg: String) {
                iView!!.toast(msg)
            }

            override fun onFinish() {
                // Runs after success or failure, so loading is hidden on both paths.
                iView!!.hideLoading()
            }
        })
    }

}
