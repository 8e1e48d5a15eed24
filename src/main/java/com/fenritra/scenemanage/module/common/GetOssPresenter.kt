/*
 * Requests an OSS token through ApiPresenter and hands it to the view only when its status code
 * equals OssClientConstant.SUCCESS_STATUS_CODE. A different code shows a generic server error
 * toast, and a failed request toasts the failure message.
 */
package com.fenritra.scenemanage.module.common

import android.content.Intent
import com.fenritra.scenemanage.base.presenter.ApiPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.oss.OssClientConstant
import com.fenritra.scenemanage.oss.bean.OssBean

/**
 * 获取ossToken
 */
class GetOssPresenter : ApiPresenter<GetOssContract.IGetOssView>(), GetOssContract.IGetOssPresenter{
    override fun initData(intent: Intent) {

    }


    override fun getOssIdRequest() {
        addSubscription(apiStores!!.getOSSId("YOUR_API_TOKEN"), object : ApiCallback<OssBean>() {
            override fun onSuccess(model: OssBean) {
                // results is required; a response without it throws here and never reaches the
                // view.
                val results = model.results!!
                if (results.statusCode == OssClientConstant.SUCCESS_STATUS_CODE) {
                    iView!!.setOssId(results)
                } else {
                    iView!!.toast("服务器出错...")
                }
            }

            override fun onFailure(msg: String) {
                iView!!.toast(msg)
            }

            override fun onFinish() {
            }
        })
    }


}
