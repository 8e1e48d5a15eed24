/*
 * Sets out the floor-selection contract. The presenter exposes the scene location and the floor
 * and browse requests. The view exposes refresh, list-redraw, notice and background-cover controls
 * for the presenter to drive.
 */
package com.fenritra.scenemanage.module.common.position

import com.fenritra.scenemanage.base.interfaces.IBaseView
import com.fenritra.scenemanage.model.SceneLocation

class SelectFloorContract {
    interface ISelectFloorView : IBaseView {
        fun setRefreshComplete()
        fun refreshAdapter()
        fun setRefresh()

        fun noticeShow(info: String)
        fun noticeDismiss()

        fun bgViewShow()
        fun bgViewDismiss()
    }

    interface ISelectFloorPresenter {
        val location: SceneLocation

        fun getFloorRequest()
        fun getBrowseRequest()
    }
}
