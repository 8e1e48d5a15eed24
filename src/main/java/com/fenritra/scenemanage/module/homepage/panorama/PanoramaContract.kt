/*
 * Pairs a panorama view, which loads a URL and shows or hides a web notice, with a presenter that
 * reads the intent and requests the panorama.
 */
package com.fenritra.scenemanage.module.homepage.panorama

import android.content.Intent

import com.fenritra.scenemanage.base.interfaces.IBaseView

class PanoramaContract {

    interface IPanoramaView : IBaseView {
        fun loadUrl(url: String)

        fun webNoticeShow(notice: String)

        fun webNoticeDismiss()
    }

    interface IPanoramaPresenter {

        fun initData(intent: Intent)

        fun getPanoramaRequest()
    }
}
