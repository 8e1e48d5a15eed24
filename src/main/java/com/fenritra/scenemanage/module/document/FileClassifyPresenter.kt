/*
 * Shows one category of server-side documents, chosen by the intent's type, and acts on its
 * entries. getDataRequest loads a page into dataList, which the view's adapter reads. A tap checks
 * download rights, then shows an image directly or opens a local copy, downloading it first when
 * it is missing. Deleting and renaming act on the entry at the inherited position and reload the
 * list when the server reports success.
 */
package com.fenritra.scenemanage.module.document

import android.content.Context
import android.content.Intent

import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.base.presenter.BaseListPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.Base
import com.fenritra.scenemanage.model.Data
import com.fenritra.scenemanage.model.DataAuthority
import com.fenritra.scenemanage.model.DataModel
import com.fenritra.scenemanage.model.ModuleShare
import com.fenritra.scenemanage.model.Photo
import com.fenritra.scenemanage.utils.HttpDownload
import com.fenritra.scenemanage.utils.MyImageUtils
import com.fenritra.scenemanage.utils.constants.DownloadConstants

import java.io.File

class FileClassifyPresenter: BaseListPresenter<FileClassifyContract.IFileClassifyView>(), FileClassifyContract.IFileClassifyPresenter {

    val dataList: ArrayList<Data> = arrayListOf()
    private lateinit var type: String

    override fun initData(intent: Intent) {
        // The intent must carry a type extra; without it the cast to String throws.
        type = intent.getStringExtra("type") as String
        val name = intent.getStringExtra("name")
        iView!!.initToolBar("${name}文件", true)
    }

    override fun setOnItemClick(position: Int) {
        val data = dataList[position]
        val dataAuthority = DataAuthority()
        // This check runs before the image branch, so images also need download rights.
        dataAuthority.setAuthority(data.authority)
        if (!dataAuthority.download){
            iView!!.toast("没有查看权限...")
            return
        }
        val fileExtName = data.FILE_EXT_NAME
        // Images go to the view with their server FILE_PATH and are not downloaded here.
        if (MyImageUtils.isImage(fileExtName)){
            val photo = Photo()
            photo.photoPath = data.FILE_PATH
            iView!!.showPhoto(photo)
            return
        }
        val targetFile = File(DownloadConstants.DOWNLOAD_LOCATION + data.name)
        // Canonical paths resolve .. segments, so a name such as ../x ends up outside the folder
        // and is rejected before anything is opened or downloaded.
        if (!isInsideDownloadFolder(targetFile)){
            iView!!.toast("文件名无效...")
            return
        }
        if (targetFile.exists()){
            iView!!.openFile(targetFile.path)
        } else {
            val downloadManager = HttpDownload(AppManager.appManager.currentActivity() as Context)
            downloadManager.setDownloadBack(object : HttpDownload.IDownloadBack{
                // Opens the same path that was checked above once the download completes.
                override fun onSuccess() {
                    iView!!.openFile(DownloadConstants.DOWNLOAD_LOCATION + data.name)
                }

                override fun onError() {

                }
            })
            // 2MB 以内直接下载，超过则先提示
            if (data.size.toInt() <= 2 * 1024 * 1024){
                // This branch is reached for sizes up to 2,097,152 (2 * 1024 * 1024); a size of
                // 3,000,000 goes to downloadNotice below.
                downloadManager.downloadRequest(data.FILE_PATH, data.name, DownloadConstants.DOWNLOAD_LOCATION)
            } else {
                downloadManager.downloadNotice(data.FILE_PATH, data.name, DownloadConstants.DOWNLOAD_LOCATION)
            }
        }
    }

    private fun isInsideDownloadFolder(file: File): Boolean {
        val basePath = File(DownloadConstants.DOWNLOAD_LOCATION).canonicalPath
        val filePath = file.canonicalPath
        // The appended separator stops a sibling whose name only starts with the folder's name,
        // such as docs2 beside docs, from matching; the folder itself also fails.
        return filePath.startsWith(basePath + File.separator)
    }

    /**
     * Copies the entry's identifying fields into a share object tagged as a document; dataId fills
     * both id and dataId.
     */
    override fun getModuleShare(position: Int): ModuleShare {
        val data = dataList[position]
        val moduleShare = ModuleShare()
        moduleShare.title = data.name
        moduleShare.moduleType = "document"
        moduleShare.id = data.dataId
        moduleShare.parentId = data.parentId
        moduleShare.higher = data.higher
        moduleShare.dataId = data.dataId
        return moduleShare
    }

    override fun getDataRequest() {
        addSubscription(apiStores!!.getClassifyData(type, pageNum.toString()), object : ApiCallback<DataModel>(){
            override fun onSuccess(model: DataModel) {
                if (model.state == 1){
                    // A successful response replaces the list instead of appending to it, so only
                    // the latest page is held.
                    dataList.clear()
                    if (model.data!!.list!!.isNotEmpty()){
                        iView!!.noticeDismiss()
                        dataList.addAll(model.data!!.list!!)
                    } else {
                        if (dataList.size == 0){
                            iView!!.noticeShow("没有文档数据-_-")
                        }
                    }
                    iView!!.refreshAdapter()
                } else{
                    iView!!.toast(model.message)
                }
            }

            override fun onFailure(msg: String) {
                requestListFail(dataList.size, msg)
            }

            override fun onFinish() {
                iView!!.hideLoading()
                iView!!.setRefreshComplete()
            }
        })
    }

    override fun deleteFileRequest() {
        iView!!.showLoading()
        // Acts on the entry at position, which is not a parameter here, so it must be set to the
        // chosen row before this call.
        val data = dataList[position]
        addSubscription(apiStores!!.deleteDataFile(data.dataId, data.type, data.name), object : ApiCallback<Base>(){
            override fun onSuccess(model: Base) {
                if (model.state == 1){
                    iView!!.toast("删除文件成功！")
                    // Reloads the list so the removed entry disappears.
                    getDataRequest()
                } else {
                    iView!!.toast(model.message)
                }
            }

            override fun onFailure(msg: String) {
                iView!!.toast(msg)
            }

            override fun onFinish() {
                iView!!.hideLoading()
            }

        })
    }

    override fun renameFileRequest(fileName: String) {
        iView!!.showLoading()
        // Uses the same position as deletion, so the selected row must be set first.
        val data = dataList[position]
        addSubscription(apiStores!!.renameDataFile(data.dataId, data.type, data.name, fileName), object : ApiCallback<Base>(){
            override fun onSuccess(model: Base) {
                if (model.state == 1){
                    iView!!.toast("重命名成功！")
                    // Reloads the list so the new name shows.
                    getDataRequest()
                } else {
                    iView!!.toast(model.message)
                }
            }

            override fun onFailure(msg: String) {
                iView!!.toast(msg)
            }

            override fun onFinish() {
                iView!!.hideLoading()
            }
        })
    }
}
