/*
 * View and presenter contract for the version picker; the view adds nothing to IBaseListView.
 */
package com.fenritra.scenemanage.module.homepage.panorama

import com.fenritra.scenemanage.base.interfaces.IBaseListView

class VersionChangeContract {

    interface IVersionChangeView : IBaseListView {

    }

    interface IVersionChangePresenter {
        fun getVersionRequest()
    }

}
