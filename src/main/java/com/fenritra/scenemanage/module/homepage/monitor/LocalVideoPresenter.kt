/*
 * Scans the local video folder into fileList, which the activity's adapter shares, then updates
 * the empty notice and redraws.
 */
package com.fenritra.scenemanage.module.homepage.monitor

import com.fenritra.scenemanage.base.presenter.BasePresenter
import com.fenritra.scenemanage.utils.constants.DownloadConstants
import java.io.File

/**
 * Description :本地录像列表界面
 * */
class LocalVideoPresenter : BasePresenter<LocalVideoContract.IPlayLocalRecordView>(), LocalVideoContract.IPlayLocalRecordPresenter {

    val fileList = ArrayList<File>()
    override fun getFileData(){
        // listFiles returns null when the folder is missing or unreadable, and null is treated
        // like an empty folder.
        val files = File(DownloadConstants.LOCAL_VIDEO_LOCATION).listFiles()
        // Returns before clearing, so a detached view leaves fileList as it was.
        if (iView == null) return
        iView!!.setRefreshComplete()
        fileList.clear()
        if (files != null && files.isNotEmpty()) {
            for (file in files) {
                val fileName = file.name
                // A substring match: "a.mp4" passes, and so does any name with "mp4" anywhere in
                // it.
                if (fileName.contains("mp4")) fileList.add(file)
            }
        }
        if (fileList.isNotEmpty()) {
            iView!!.noticeDismiss()
        }else{
            iView!!.noticeShow("没有本地录像视频")
        }
        iView!!.refreshAdapter()
    }
}
