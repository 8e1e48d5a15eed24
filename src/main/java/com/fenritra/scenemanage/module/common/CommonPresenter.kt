/*
 * Runs app-wide requests through ApiPresenter's subscriptions: an app version check that reports
 * to the view, and a login log call whose outcome is ignored.
 */
package com.fenritra.scenemanage.module.common

import android.content.Intent
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.base.presenter.ApiPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.Base
import com.fenritra.scenemanage.model.VersionModel
import com.garlerix.libutils.common.VersionUtils

class CommonPresenter : ApiPresenter<CommonContract.ICommonView>(),CommonContract.ICommonPresenter{

    override fun initData(intent: Intent) {

    }


    override fun getVersionRequest() {

        addSubscription(apiStores!!.getAppVersion("YOUR_API_TOKEN"), object : ApiCallback<VersionModel>() {
            override fun onSuccess(model: VersionModel) {
                // A state of 1 means success; any other state shows the server message instead.
                if (model.state == 1) {
                    val data = model.data!!
                    // versionCode must be a decimal integer string. For example, server 12 against
                    // installed 11 passes the content to the dialog, while 11 against 11 sends an
                    // empty string, so the view gets "" whenever the installed build is not older.
                    if (Integer.parseInt(data.versionCode) > VersionUtils.getVersionCode(MyApplication.context)) {
                        iView!!.updateDialog(data.content)
                    } else {
                        iView!!.updateDialog("")
                    }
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


    override fun loginLogRequest() {
        addSubscription(apiStores!!.loginLog("YOUR_API_TOKEN"), object : ApiCallback<Base>() {
            override fun onSuccess(model: Base) {

            }

            override fun onFailure(msg: String) {
            }

            override fun onFinish() {
            }
        })

    }
}
