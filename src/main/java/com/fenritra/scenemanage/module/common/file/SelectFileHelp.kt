/*
 * Launches SelectFileActivity from the current activity and passes it a file list under the key
 * selectFileList. The companion holds a single callback; each setSelectFileCallback call replaces
 * it. The activity invokes it on confirmation outside document mode, so it must be registered
 * before the user confirms.
 */
package com.fenritra.scenemanage.module.common.file

import android.content.Intent
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.app.MyApplication
import java.io.File
import java.io.Serializable

class SelectFileHelp {

    companion object{
        var callback: ISelectFileCallback? = null
            private set
    }

    interface ISelectFileCallback {
        fun onSelectSuccess(fileList: List<File>)
    }

    fun selectFile(fileList: List<File>) {
        val selectFileIntent =
            Intent(MyApplication.context, SelectFileActivity::class.java)
        selectFileIntent.putExtra("selectFileList", fileList as Serializable)
        AppManager.appManager.currentActivity().startActivity(selectFileIntent)
    }

    fun setSelectFileCallback(iSelectFileCallback: ISelectFileCallback){
        callback = iSelectFileCallback
    }

}
