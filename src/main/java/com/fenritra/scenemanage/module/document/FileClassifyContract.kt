/*
 * Declares how the classified document list screen and its presenter talk to each other. The
 * presenter loads data, handles taps, builds share data, and deletes or renames entries; the view
 * opens files and shows photos.
 */
package com.fenritra.scenemanage.module.document

import com.fenritra.scenemanage.base.interfaces.IBaseListView
import com.fenritra.scenemanage.model.ModuleShare
import com.fenritra.scenemanage.model.Photo

/**
 * 文件分类列表
 */
class FileClassifyContract{
    interface IFileClassifyPresenter{
        fun setOnItemClick(position: Int)

        fun getModuleShare(position: Int): ModuleShare

        fun getDataRequest()

        fun deleteFileRequest()

        fun renameFileRequest(fileName: String)
    }

    interface IFileClassifyView:IBaseListView{
        fun openFile(filePath: String)

        fun showPhoto(photo: Photo)
    }
}
