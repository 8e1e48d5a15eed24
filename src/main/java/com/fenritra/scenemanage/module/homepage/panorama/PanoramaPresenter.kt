/*
 * Loads one panorama for a project and hands its url to the view. getPanoramaRequest calls
 * getPanorama with "-1", keeps the first item in panorama and passes its url to loadUrl. An empty
 * list and an empty url show the same toast. initData does nothing.
 */
package com.fenritra.scenemanage.module.homepage.panorama

import android.content.Intent
import android.text.TextUtils
import com.fenritra.scenemanage.base.presenter.ApiPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.Panorama
import com.fenritra.scenemanage.model.PanoramaModel

class PanoramaPresenter : ApiPresenter<PanoramaContract.IPanoramaView>(), PanoramaContract.IPanoramaPresenter {

    /**
     * Null until a successful response with at least one item.
     */
    var panorama: Panorama? = null

    override fun initData(intent: Intent) {

    }

    override fun getPanoramaRequest() {
        iView!!.showLoading()
        addSubscription(apiStores!!.getPanorama("-1"), object : ApiCallback<PanoramaModel>() {
            override fun onSuccess(model: PanoramaModel) {
                if (model.state == 1) {
                    if (model.data!!.list!!.isEmpty()) {
                        iView!!.toast("该项目下没有全景效果图")
                    } else {
                        panorama = model.data!!.list!!.get(0)
                        // Even a stored panorama is not loaded when its url is empty.
                        if (TextUtils.isEmpty(panorama!!.url)) {
                            iView!!.toast("该项目下没有全景效果图")
                        } else {
                            iView!!.loadUrl(panorama!!.url)
                        }
                    }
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
