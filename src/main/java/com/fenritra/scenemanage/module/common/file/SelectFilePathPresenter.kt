/*
 * Drives a server-side folder picker for choosing where a document item is moved, copied or
 * uploaded. The current folder is held in dataId and dataName, and an empty dataId means the root.
 * setOnItemClick goes down a level by pushing onto the two parallel lists higherList and pathList,
 * and goBack pops them. getDataRequest lists the current folder and keeps only folders that may
 * receive the item, while sureHandle uses the root permissions fetched by getRootAuthorityRequest.
 * initData must run first, since both the listing filter and sureHandle read the item it stores.
 */
package com.fenritra.scenemanage.module.common.file

import android.content.Intent
import android.text.TextUtils
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.base.presenter.ApiPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.Base
import com.fenritra.scenemanage.model.Data
import com.fenritra.scenemanage.model.DataAuthority
import com.fenritra.scenemanage.model.DataModel
import com.fenritra.scenemanage.model.DataRootAuthority
import com.fenritra.scenemanage.utils.FileUtil
import com.garlerix.libutils.common.CommonUtils
import com.garlerix.libutils.common.SPUtils

class SelectFilePathPresenter : ApiPresenter<SelectFilePathContract.ISelectFilePathView>(), SelectFilePathContract
.ISelectFilePathPresenter {

    // Action name from the launching intent; it only picks the toolbar title in initData.
    var type: String? = null
    // Item being moved, copied or uploaded; its type decides which permission a destination folder
    // needs.
    private var moveData: Data? = null

    /**
     * 更高层Id集合
     */
    private val higherList = ArrayList<String>()

    /**
     * 路径
     */
    private val pathList = ArrayList<String>()

    // Folders offered to the user. When not at the root, row 0 acts as a back row, so row n maps
    // to dataList[n - 1].
    val dataList = ArrayList<Data>()

    // Id of the folder being shown; empty means the root, which getIsRoot tests and getDataRequest
    // sends as the folder id.
    var dataId = ""
    var dataName = ""

    override fun getIsRoot(): Boolean {
        return TextUtils.isEmpty(dataId)
    }

    // Joins the names entered so far, each with a leading slash: entering A then B gives "/A/B",
    // and at the root the result is empty.
    val filePath: String
        get() {
            val builder = StringBuilder()
            for (path in pathList) {
                builder.append("/").append(path)
            }
            return builder.toString()
        }

    // Root permissions, written only by getRootAuthorityRequest and read only by sureHandle.
    private val rootAuthority = DataAuthority()

    override fun initData(intent: Intent) {
        type = intent.getStringExtra("type")
        // The launching intent must carry a moveData extra, because the cast to Data fails on
        // null.
        moveData = intent.getSerializableExtra("moveData") as Data

        var title = ""
        // Any other type leaves the title empty.
        when (type) {
            "fileMove" -> title = "选择移动路径"
            "fileCopy" -> title = "选择复制路径"
            "fileUpload" -> title = "选择上传路径"
        }

        iView!!.initToolBar(title, true)
    }

    override fun goBack() {
        // The higher value recorded when the current folder was entered becomes dataId again, and
        // both lists are popped together so they keep the same length. This must not run at the
        // root, where both lists are empty. Example: pathList [A, B] becomes [A] and dataName
        // becomes A; from [A] it becomes empty and dataName becomes "".
        dataId = higherList[higherList.size - 1]
        higherList.removeAt(higherList.size - 1)
        pathList.removeAt(pathList.size - 1)
        dataName = if (pathList.size == 0) "" else pathList[pathList.size - 1]

        iView!!.setRefresh()
    }

    override fun setOnItemClick(position: Int) {
        val data: Data
        // At the root, rows map directly to dataList; elsewhere row 0 goes back and the other rows
        // are offset by one, e.g. row 3 opens dataList[2].
        if (getIsRoot()) {
            data = dataList[position]
        } else if (position == 0) {
            // 返回
            goBack()
            return
        } else {
            data = dataList[position - 1]
        }

        // Enters the folder and records its higher id and name, so goBack can undo the step and
        // filePath can show it.
        dataId = data.dataId
        dataName = data.name
        higherList.add(data.higher)
        pathList.add(data.name)

        iView!!.setRefresh()
    }

    override fun addFolderRequest(folderName: String) {
        iView!!.showLoading()
        // Creates folderName inside the current folder and, on state 1, reloads the listing so the
        // new folder shows; onFinish hides the loading indicator whatever the outcome.
        addSubscription(apiStores!!.addDataFolder(dataId, dataName, folderName), object : ApiCallback<Base>() {
            override fun onSuccess(model: Base) {
                if (model.state == 1) {
                    iView!!.toast("添加文件夹成功！")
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

    override fun getRootAuthorityRequest() {
        // An empty id asks for the root's permissions, which arrive as strings and are converted
        // to booleans. On any other outcome rootAuthority keeps its previous values.
        addSubscription(apiStores!!.getDataAuthority(""), object : ApiCallback<DataRootAuthority>() {
            override fun onSuccess(model: DataRootAuthority) {
                if (model.state == 1) {
                    rootAuthority.uploadFile = CommonUtils.stringToBoolean(model.uploadFile)
                    rootAuthority.uploadFolder = CommonUtils.stringToBoolean(model.uploadFolder)
                    rootAuthority.newFolder = CommonUtils.stringToBoolean(model.newFolder)
                } else {
                    iView!!.toast(model.message)
                }
            }

            override fun onFailure(msg: String) {
                iView!!.toast(msg)
            }

            override fun onFinish() {

            }
        })
    }

    override fun getDataRequest() {
        // Project and user values come from shared preferences, with an empty string when unset.
        val projectId = SPUtils[MyApplication.context, "projectId", ""] as String
        val projectUserId = SPUtils[MyApplication.context, "projectUserId", ""] as String
        val userTag = SPUtils[MyApplication.context, "userTag", ""] as String

        addSubscription(apiStores!!.getData(dataId, FileUtil.getFileSort(), "", "1", projectId, projectUserId, userTag),
                object : ApiCallback<DataModel>() {
                    override fun onSuccess(model: DataModel) {
                        if (model.state == 1) {
                            // Rows are replaced only when state is 1; any other state leaves the
                            // previous list shown.
                            dataList.clear()
                            val list = model.data!!.list
                            if (list!!.isNotEmpty()) {
                                iView!!.noticeDismiss()

                                // Only folders are kept. When a folder is being moved, a folder
                                // must grant uploadFolder and the moved folder itself is skipped,
                                // so it is never offered as its own destination. For any other
                                // item, uploadFile is required. A moved folder with an empty
                                // dataId adds nothing.
                                for (data in list) {
                                    if (data.type == "DIR") {
                                        if (moveData != null && moveData!!.type == "DIR") {
                                            if (!TextUtils.isEmpty(moveData!!.dataId)) {
                                                if ((data.dataId != moveData!!.dataId)) {
                                                    val dataAuthority = DataAuthority()
                                                    dataAuthority.setAuthority(data.authority)
                                                    if (dataAuthority.uploadFolder) {
                                                        dataList.add(data)
                                                    }
                                                }
                                            }
                                        } else {
                                            val dataAuthority = DataAuthority()
                                            dataAuthority.setAuthority(data.authority)
                                            if (dataAuthority.uploadFile) {
                                                dataList.add(data)
                                            }
                                        }
                                    }
                                }
                            } else {
                                // dataList was just cleared, so an empty server list always shows
                                // this notice.
                                if (dataList.size == 0) {
                                    iView!!.noticeShow("没有文档数据-_-")
                                }
                            }

                            iView!!.refreshAdapter()
                            iView!!.setPath(filePath)
                        } else {
                            iView!!.toast(model.message)
                        }
                    }

                    override fun onFailure(msg: String) {
                        iView!!.toast(msg)

                        // On failure the list is emptied so stale folders are not offered.
                        dataList.clear()
                        iView!!.refreshAdapter()
                        iView!!.noticeShow("获取数据失败，重新刷新试试...")
                    }

                    override fun onFinish() {
                        iView!!.hideLoading()
                        iView!!.setRefreshComplete()
                        iView!!.bgViewDismiss()
                    }
                })
    }

    // At the root the answer depends on rootAuthority: uploadFolder for a folder, uploadFile
    // otherwise, so getRootAuthorityRequest should have completed first. Any other folder returns
    // true, because getDataRequest listed only folders that passed the permission filter.
    override fun sureHandle(): Boolean {
        if (getIsRoot()) {
            return if (moveData!!.type == "DIR") {
                rootAuthority.uploadFolder
            } else {
                rootAuthority.uploadFile
            }
        }

        return true
    }
}
