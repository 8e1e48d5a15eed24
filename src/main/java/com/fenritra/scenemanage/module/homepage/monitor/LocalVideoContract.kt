/*
 * Pairs the local recording screen with a presenter that scans for video files.
 */
package com.fenritra.scenemanage.module.homepage.monitor

import com.fenritra.scenemanage.base.interfaces.IBaseListView

/**
 * Description :本地录像列表界面
 */
class LocalVideoContract {

    interface IPlayLocalRecordPresenter {
        fun getFileData()
    }

    interface IPlayLocalRecordView: IBaseListView {

    }
}
