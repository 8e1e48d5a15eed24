/*
 * Pairs the camera list screen with its presenter: the presenter fetches cameras and the view
 * initialises the SDK.
 */
package com.fenritra.scenemanage.module.homepage.monitor

import com.fenritra.scenemanage.base.interfaces.IBaseListView

/**
 * Description :监控摄像头列表界面
 */
class CameraListContract {
    interface ICameraListPresenter {
        fun getCameraListRequest()
    }

    interface ICameraListView : IBaseListView{
        fun initEZOpenSDK(appKey: String)
    }
}
