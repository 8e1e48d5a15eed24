/*
 * Pairs SelectFilePathActivity with its presenter: the view passes user actions through
 * ISelectFilePathPresenter, and the presenter drives list, path, notice and loading-cover updates
 * back through ISelectFilePathView.
 */
package com.fenritra.scenemanage.module.common.file

import android.content.Intent
import com.fenritra.scenemanage.base.interfaces.IBaseView

class SelectFilePathContract {

    interface ISelectFilePathPresenter{
        fun getDataRequest()
        fun setOnItemClick(position: Int)
        fun addFolderRequest(folderName: String)
        fun getRootAuthorityRequest()
        fun getIsRoot(): Boolean
        fun sureHandle(): Boolean
        fun initData(intent: Intent)
        fun goBack()
    }

    interface ISelectFilePathView: IBaseView{
        fun refreshAdapter()
        fun setRefresh()
        fun setRefreshComplete()
        fun noticeShow(info: String)
        fun noticeDismiss()
        fun bgViewShow()
        fun bgViewDismiss()
        fun setPath(path: String)
    }
}
