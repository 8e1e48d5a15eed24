/*
 * Submits a password change for the current user. If the view's checkNull returns true, nothing is
 * sent; otherwise loading is shown and the request is subscribed. The result either logs the user
 * out or shows the server's message, and loading is hidden in onFinish.
 */
package com.fenritra.scenemanage.module.mine

import com.fenritra.scenemanage.base.presenter.ApiPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.Base
import com.garlerix.libutils.common.CommonUtils

class UpdatePasswordPresenter : ApiPresenter<UpdatePasswordContract.IUpdatePasswordView>(), UpdatePasswordContract.IUpdatePasswordPresenter {

    override fun updatePasswordRequest(newPw: String) {
        // Both the request body and the state check depend on the view being attached, since iView
        // is asserted non-null.
        if (iView!!.checkNull()) return
        iView!!.showLoading()
        // The new password is passed through CommonUtils.hashKeyForDisk before sending.
        addSubscription(apiStores!!.updatePassword("", CommonUtils.hashKeyForDisk(newPw)), object : ApiCallback<Base>() {
            override fun onSuccess(model: Base) {
                // State 1 is the only success case; any other state shows model.message instead.
                if (model.state == 1) {
                    iView!!.outLogin()
                } else
                    iView!!.toast(model.message)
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
