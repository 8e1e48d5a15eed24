/*
 * Declares the contract between the file browser screen and its presenter. The view offers display
 * hooks for the adapter, path, dialogs, notices, refresh state, opening files and photo preview.
 * The presenter offers the folder, copy, move, rename, delete, search and navigation requests that
 * drive it.
 */
package com.fenritra.scenemanage.module.document

import android.content.Intent
import com.fenritra.scenemanage.base.interfaces.IBaseView
import com.fenritra.scenemanage.model.ModuleShare
import com.fenritra.scenemanage.model.Photo

class FilesContract {

    interface IFileView : IBaseView {
        fun refreshAdapter()
        fun setPath(path: String)
        fun fileClassifyDialog()
        fun copyAuthority(type: String, folderId: String, folderName: String)
        fun bgViewShow()
        fun bgViewDismiss()
        fun noticeShow(info: String)
        fun noticeDismiss()
        fun setDynamic()
        fun openFile(filePath: String)
        fun setRefresh()
        fun setRefreshComplete()
        fun showPhoto(photo: Photo)
    }

    interface IFilePresenter {
        fun initData(intent: Intent)
        fun getModuleShare(position: Int): ModuleShare
        fun getDataRequest()
        fun getRootAuthorityRequest()
        fun addFolderRequest(folderName: String)
        /**
         * Copy and move both take the target folder's id and name plus an authority flag, the same
         * folder id and name the view's copyAuthority receives.
         */
        fun copyFileRequest(folderId: String, folderName: String, isAuthority: String)
        fun moveFileRequest(folderId: String, folderName: String, isAuthority: String)
        fun renameFileRequest(fileName: String)
        fun deleteFileRequest()
        fun resetQuery()
        fun goBack()
        fun setOnItemClick(position: Int)
        fun getDataClassifyRequest()
        fun startEvent()
        fun stopEvent()
        fun getFileDynamicRequest()
        fun searchDataRequest()
    }

}
