/*
 * Fetches the panorama list with the argument "-1", keeps the result in versionList, and tells the
 * view when to redraw its adapter, show or hide a notice, or toast an error. The view must be
 * attached before getVersionRequest runs, because each callback force-unwraps iView.
 */
package com.fenritra.scenemanage.module.homepage.panorama

import com.fenritra.scenemanage.base.presenter.ApiPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.Panorama
import com.fenritra.scenemanage.model.PanoramaModel

class VersionChangePresenter : ApiPresenter<VersionChangeContract.IVersionChangeView>(),
    VersionChangeContract.IVersionChangePresenter {

    val versionList = mutableListOf<Panorama>()

    override fun getVersionRequest() {
        addSubscription(
            apiStores!!.getPanorama("-1"),
            object : ApiCallback<PanoramaModel>() {
                override fun onSuccess(model: PanoramaModel) {
                    if (model.state == 1) {
                        // A state of 1 means success. The list is emptied and redrawn first, so an
                        // empty response leaves no rows from an earlier load on screen.
                        versionList.clear()
                        iView!!.refreshAdapter()
                        if (model.data!!.list!!.isNotEmpty()) {
                            iView!!.noticeDismiss()
                            versionList.addAll(model.data!!.list!!)
                            iView!!.refreshAdapter()
                        } else {
                            iView!!.noticeShow("没有BIM全景数据")
                        }
                    } else {
                        iView!!.toast(model.message)
                    }
                }

                override fun onFailure(msg: String) {
                    iView!!.toast(msg)
                }

                override fun onFinish() {
                    iView!!.setRefreshComplete()
                }
            })
    }

}
