/*
 * Validates and submits user feedback, showing loading while the request runs. It closes the
 * current activity once the server reports success.
 */
package com.fenritra.scenemanage.module.mine

import android.text.TextUtils
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.base.presenter.ApiPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.Base

class FeedbackPresenter : ApiPresenter<FeedbackContract.IFeedBackView>(), FeedbackContract.IFeedBackPresenter {

    override fun feedBackRequest() {
        val suggest = iView!!.getSuggest()
        if (TextUtils.isEmpty(suggest)) {
            iView!!.toast("反馈内容不能为空!")
            // Returns before showLoading, so an empty entry only produces a toast.
            return
        }
        iView!!.showLoading()
        addSubscription(apiStores!!.addFeedback(suggest), object : ApiCallback<Base>() {
            override fun onSuccess(model: Base) {
                // State 1 means success; any other state shows the server's message and keeps the
                // screen open.
                if (model.state == 1) {
                    iView!!.toast("反馈成功，感谢您的参与！")
                    AppManager.getAppManager().finishActivity()
                } else {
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
