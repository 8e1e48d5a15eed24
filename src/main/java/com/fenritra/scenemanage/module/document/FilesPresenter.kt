/*
 * Backs a document browser screen by loading one server folder at a time into dataList and
 * steering the view through the FilesContract.IFileView callbacks. Entering a folder pushes its
 * authority, higher value and name onto three parallel lists; goBack pops them and reloads, and
 * filePath turns the name list into a breadcrumb. Item clicks either descend, show an image, or
 * open a local copy after a download. Folder create, delete, rename, move and copy calls act on
 * dataList[position] and reload the listing through getDataRequest when they succeed. FileEvent
 * notifications arrive through update only between startEvent and stopEvent, and getCache/setCache
 * keep dataList on disk per project.
 */
package com.fenritra.scenemanage.module.document

import android.content.Intent
import android.text.TextUtils
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.base.presenter.ApiPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.Base
import com.fenritra.scenemanage.model.Data
import com.fenritra.scenemanage.model.DataAuthority
import com.fenritra.scenemanage.model.DataModel
import com.fenritra.scenemanage.model.DataRootAuthority
import com.fenritra.scenemanage.model.FileDynamic
import com.fenritra.scenemanage.model.FileDynamicModel
import com.fenritra.scenemanage.model.Menu
import com.fenritra.scenemanage.model.MenuModel
import com.fenritra.scenemanage.model.ModuleShare
import com.fenritra.scenemanage.model.Photo
import com.fenritra.scenemanage.utils.FileUtil
import com.fenritra.scenemanage.utils.HttpDownload
import com.fenritra.scenemanage.utils.MyImageUtils
import com.fenritra.scenemanage.utils.constants.DownloadConstants
import com.fenritra.scenemanage.utils.constants.UserConstants
import com.fenritra.scenemanage.utils.event.FileEvent
import com.garlerix.libutils.cache.DiskLruCacheHelper
import com.garlerix.libutils.common.CommonUtils
import com.garlerix.libutils.common.SPUtils
import java.io.File
import java.io.IOException
import java.io.ObjectInputStream
import java.util.Observable
import java.util.Observer

class FilesPresenter : ApiPresenter<FilesContract.IFileView>(), FilesContract.IFilePresenter, Observer {
    /**
     * Stack of the higher value of each folder entered, pushed in setOnItemClick and popped in
     * goBack alongside pathList and authorityList.
     */
    private val higherList = ArrayList<String>()
    /**
     * Stack of folder names entered from the root; its last element is the current dataName and
     * the whole list builds filePath.
     */
    private val pathList = ArrayList<String>()
    val dataList = ArrayList<Data>()                     // 当前显示数据列表
    /**
     * Index into dataList used by delete, rename, move and copy, so the view must set it before
     * calling them; unlike setOnItemClick, those methods do not subtract the header row.
     */
    var position: Int = 0                                // 当前选中条目

    /**
     * Null or empty means the root listing (see isRoot) and getDataRequest sends an empty id; set
     * from the intent in initData and replaced on every folder entry or back step.
     */
    var dataId: String? = ""                             // 当前文件夹id
    var dataName: String = ""                            // 当前文件夹名称
    private var higher: String? = ""
    /**
     * Refreshed from the first item of each non-empty listing and becomes dataId on goBack; an
     * empty listing falls back to higher, the value kept from the previous listing.
     */
    private var parentId: String? = ""
    var queryName = ""
    /**
     * One authority per level, the root entry coming from getRootAuthorityRequest and one more per
     * folder entered; goBack closes the screen only when this list is empty.
     */
    val authorityList = ArrayList<DataAuthority>()

    val isRoot: Boolean
        get() = TextUtils.isEmpty(dataId)

    // 从关联数据获取到的文件夹名称，拼接成字符串显示
    val filePath: String
        get() {
            // For example, pathList ["A", "B"] gives "/A/B", and an empty pathList gives an empty
            // string.
            val sb = StringBuilder()
            for (item in pathList) {
                sb.append("/").append(item)
            }
            return sb.toString()
        }

    // 文件动态列表
    val fileDynamicList: MutableList<FileDynamic> = ArrayList()

    // 分类管理列表
    val menuList = ArrayList<Menu>()

    override fun startEvent() {
        // Registers for FileEvent notifications so that update runs; must be paired with
        // stopEvent, or the observer stays in FileEvent's list.
        FileEvent.getInstance()!!.addObserver(this)
    }

    override fun stopEvent() {
        FileEvent.getInstance()!!.deleteObserver(this)
    }

    // 初始化数据
    override fun initData(intent: Intent) {
        // Any missing extra leaves the field null; a null dataId counts as root through isRoot.
        parentId = intent.getStringExtra("parentId")
        higher = intent.getStringExtra("higher")
        dataId = intent.getStringExtra("dataId")
    }

    override fun resetQuery() {
        queryName = ""
    }

    override fun getModuleShare(position: Int): ModuleShare {
        // Reads dataList directly, so the caller passes an index into the list, not an adapter
        // position that includes the header row.
        val data = dataList[position]
        val share = ModuleShare()
        share.title = data.name
        share.moduleType = "document"
        // 获取到文件夹ID
        share.id = data.dataId
        share.parentId = data.parentId
        share.higher = data.higher
        share.dataId = data.dataId
        return share
    }

    /**
     * 数据列表头部操作
     */

    override fun goBack() {
        // An empty authority stack means nothing is left to go back to, so the current activity is
        // finished.
        if (authorityList.size == 0) {
            AppManager.getAppManager().finishActivity()
            return
        }
        authorityList.removeAt(authorityList.size - 1)
        // Moves to the parent recorded by the last getDataRequest; setRefresh is expected to
        // trigger a reload of that folder.
        dataId = parentId
        if (higherList.size > 0)
            higherList.removeAt(higherList.size - 1)
        if (pathList.size == 0)
            dataName = ""
        else {
            pathList.removeAt(pathList.size - 1)
            // The new dataName is the folder name now on top of the stack, or empty once back at
            // the top level.
            dataName = if (pathList.size > 0) pathList[pathList.size - 1] else ""
        }
        iView!!.setRefresh()
    }

    // 列表条目点击
    override fun setOnItemClick(position: Int) {
        val data: Data
        // Outside the root the adapter shows a header row at index 0 that acts as "back", so real
        // items are shifted by one; at the root no shift is applied.
        if (isRoot) {    // 在根目录时
            data = dataList[position]
        } else {    // 不是根目录时，第一个item永远是头部item
            if (position == 0) {
                goBack()
                return
            }
            data = dataList[position - 1]
        }
        // 点击的是一个目录
        if (data.type == "DIR") {
            // Entering a folder pushes onto all three stacks in the same order goBack pops them,
            // keeping the stacks aligned with the navigation depth.
            val authority = DataAuthority()
            authority.setAuthority(data.authority)
            authorityList.add(authority)
            dataId = data.dataId
            dataName = data.name
            higherList.add(data.higher)
            pathList.add(data.name)
            iView!!.setRefresh()
        } else {
            // 判断下载预览权限
            val authority = DataAuthority()
            authority.setAuthority(data.authority)
            // Both image preview and file download require the download flag from the item's own
            // authority string.
            if (!authority.download) {
                iView!!.toast("没有查看权限...")
                return
            }

            // 是否是预览后缀的图片
            val fileExtName = data.FILE_EXT_NAME
            if (MyImageUtils.isImage(fileExtName)) {
                val photo = Photo()
                photo.photoPath = data.FILE_PATH
                iView!!.showPhoto(photo)
            } else {
                // Rejects names whose resolved path leaves the download directory before anything
                // is opened or downloaded.
                if (!isInDownloadLocation(data.name)) {
                    iView!!.toast("文件名无效...")
                    return
                }
                val file = File(DownloadConstants.DOWNLOAD_LOCATION + data.name)
                // A file already present under the same name is opened as is, without checking
                // whether the server copy changed.
                if (file.exists()) {
                    iView!!.openFile(file.path)
                } else {
                    val download = HttpDownload(AppManager.getAppManager().currentActivity())
                    download.setDownloadBack(object:
                        HttpDownload.IDownloadBack {
                        override fun onSuccess() {
                            iView!!.openFile(DownloadConstants.DOWNLOAD_LOCATION + data.name)
                        }

                        // A failed download only produces this empty callback, so no message is
                        // shown here.
                        override fun onError() {

                        }
                    })
                    // 2MB以内直接下载，否则以通知方式下载
                    if (data.size.toInt() <= 2097152)
                        // 2097152 is 2 × 1024 × 1024 bytes; files up to that size go through
                        // downloadRequest, larger ones through downloadNotice.
                        download.downloadRequest(data.FILE_PATH, data.name, DownloadConstants.DOWNLOAD_LOCATION)
                    else
                        download.downloadNotice(data.FILE_PATH, data.name, DownloadConstants.DOWNLOAD_LOCATION)
                }
            }
        }
    }

    // 判断文件名拼接后的路径是否仍位于下载目录内
    private fun isInDownloadLocation(name: String): Boolean {
        // Both paths are canonicalised, so "..", "." and symbolic links are resolved before the
        // comparison.
        return try {
            val base = File(DownloadConstants.DOWNLOAD_LOCATION).canonicalFile
            val target = File(DownloadConstants.DOWNLOAD_LOCATION + name).canonicalFile
            // The trailing separator stops a sibling such as ".../Download2/x" from matching a
            // base of ".../Download"; a name such as "../x" resolves outside the base and yields
            // false.
            val prefix = if (base.path.endsWith(File.separator)) base.path else base.path + File.separator
            target.path.startsWith(prefix)
        } catch (e: IOException) {
            // A failure to resolve either path is treated as outside the directory.
            false
        }
    }

    // 新建文件夹
    override fun addFolderRequest(folderName: String) {
        iView!!.showLoading()
        // Creates the folder inside the current folder, identified by dataId and dataName;
        // dataId!! throws if initData left it null.
        addSubscription(apiStores!!.addDataFolder(dataId!!, dataName, folderName), object : ApiCallback<Base>() {
            override fun onSuccess(model: Base) {
                if (model.state == 1) {
                    iView!!.toast("添加文件夹成功！")
                    // 刷新列表
                    getDataRequest()
                } else {
                    // A reply that arrives with a state other than 1 is treated as a refusal and
                    // its message is shown.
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

    // 删除文件或者文件夹
    override fun deleteFileRequest() {
        iView!!.showLoading()
        // Uses the index as given, with no header-row offset.
        val data = dataList[position]
        // Sends the item type with the id so the server can tell a file from a folder.
        addSubscription(apiStores!!.deleteDataFile(data.dataId, data.type, data.name), object : ApiCallback<Base>() {
            override fun onSuccess(model: Base) {
                if (model.state == 1) {
                    iView!!.toast("删除文件成功！")
                    // 刷新列表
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

    // 重命名文件或者文件夹
    override fun renameFileRequest(fileName: String) {
        iView!!.showLoading()
        val data = dataList[position]
        // Sends the old name next to the new one, then reloads so the list shows the server's
        // result.
        addSubscription(apiStores!!.renameDataFile(data.dataId, data.type, data.name, fileName), object : ApiCallback<Base>() {
            override fun onSuccess(model: Base) {
                if (model.state == 1) {
                    iView!!.toast("重命名成功！")
                    // 刷新列表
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

    // 文件夹移动到另一个文件夹
    override fun moveFileRequest(folderId: String, folderName: String, isAuthority: String) {
        iView!!.showLoading()
        val data = dataList[position]
        // isAuthority is passed through unchanged from the caller, which receives it after the
        // copyAuthority step triggered in update.
        addSubscription(apiStores!!.moveDataFile(data.dataId, data.type, data.name, folderId, folderName, isAuthority), object : ApiCallback<Base>() {
            override fun onSuccess(model: Base) {
                if (model.state == 1) {
                    iView!!.toast("移动成功！")
                    // 刷新列表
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

    // 复制文件到目标文件夹
    override fun copyFileRequest(folderId: String, folderName: String, isAuthority: String) {
        iView!!.showLoading()
        val data = dataList[position]
        // Unlike move, copy sends the file and attachment identifiers and the size, which the
        // server receives along with the target folder.
        addSubscription(apiStores!!.copyDataFile(data.dataId, data.name, folderId, folderName, data.FILE_UID, data.ATTACHMENT_UID, data.size, isAuthority), object : ApiCallback<Base>() {
            override fun onSuccess(model: Base) {
                if (model.state == 1) {
                    iView!!.toast("复制成功！")
                    // 刷新列表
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

    override fun getDataRequest() {
        // Project and user identifiers are read from SharedPreferences on every call and default
        // to an empty string when never stored.
        val projectId = SPUtils.get(MyApplication.context, "projectId", "") as String
        val projectUserId = SPUtils.get(MyApplication.context, "projectUserId", "") as String
        val userTag = SPUtils.get(MyApplication.context, "userTag", "") as String
        // A null dataId is sent as an empty id, which loads the root listing.
        addSubscription(apiStores!!.getData(dataId ?: "", FileUtil.getFileSort(), "", "1", projectId, projectUserId, userTag),
                object : ApiCallback<DataModel>() {
                    override fun onSuccess(model: DataModel) {
                        if (model.state == 1) {
                            // The list is cleared before filling, so a successful reply always
                            // replaces the previous folder's contents.
                            dataList.clear()
                            if (model.data!!.list!!.isNotEmpty()) {
                                iView!!.noticeDismiss()
                                // 获取到父级id
                                dataList.addAll(model.data!!.list!!)
                                // Parent and higher values are taken from the first item only, on
                                // the assumption that every item in a listing shares them.
                                parentId = dataList[0].parentId
                                higher = dataList[0].higher
                            } else {
                                // With no items there is nothing to read the parent from, so the
                                // previous higher value stands in as the parent used by goBack.
                                parentId = higher
                                // dataList was just cleared, so this check always passes and the
                                // empty notice is shown.
                                if (dataList.size == 0) {
                                    iView!!.noticeShow("没有文档数据-_-")
                                }
                            }
                            iView!!.refreshAdapter()
                            // Breadcrumb text is refreshed only on success; a failure leaves the
                            // old path displayed.
                            iView!!.setPath(filePath)
                        } else {
                            iView!!.toast(model.message)
                        }
                    }

                    override fun onFailure(msg: String) {
                        iView!!.toast(msg)
                        // On failure the list is emptied, so stale items from another folder are
                        // not left on screen.
                        dataList.clear()
                        iView!!.refreshAdapter()
                        iView!!.noticeShow("获取数据失败，重新刷新试试...")
                    }

                    // Runs after success and after failure alike, ending both the loading
                    // indicator and the pull-to-refresh state.
                    override fun onFinish() {
                        iView!!.hideLoading()
                        iView!!.setRefreshComplete()
                        iView!!.bgViewDismiss()
                    }
                })
    }

    // 文件搜索
    override fun searchDataRequest() {
        iView!!.showLoading()
        // Searches from the current folder with queryName; resetQuery clears that text but does
        // not rerun the search.
        addSubscription(apiStores!!.searchData(dataId!!, FileUtil.getFileSort(), queryName, "1"), object : ApiCallback<DataModel>() {
            override fun onSuccess(model: DataModel) {
                if (model.state == 1) {
                    dataList.clear()
                    if (model.data!!.list!!.isNotEmpty()) {
                        iView!!.noticeDismiss()
                        for (data in model.data!!.list!!) {
                            // /只显示文档，避免显示其他type
                            if (data.type == "DOC")
                                dataList.add(data)
                        }
                    } else {
                        if (dataList.size == 0) {
                            iView!!.noticeShow("没有文档数据-_-")
                        }
                    }
                    iView!!.refreshAdapter()
                } else {
                    iView!!.toast(model.message)
                }
            }

            override fun onFailure(msg: String) {
                iView!!.toast(msg)
                iView!!.noticeShow("获取数据失败，重新刷新试试...")
            }

            override fun onFinish() {
                iView!!.hideLoading()
            }
        })
    }

    // 获取根目录权限
    override fun getRootAuthorityRequest() {
        // The empty id requests the root's permissions, which become the first entry of
        // authorityList.
        addSubscription(apiStores!!.getDataAuthority(""), object : ApiCallback<DataRootAuthority>() {
            override fun onSuccess(model: DataRootAuthority) {
                if (model.state == 1) {
                    val authority = DataAuthority()
                    authority.uploadFile = CommonUtils.stringToBoolean(model.uploadFile)
                    authority.uploadFolder = CommonUtils.stringToBoolean(model.uploadFolder)
                    // 是否有新建文件夹权限
                    authority.newFolder = CommonUtils.stringToBoolean(model.newFolder)
                    // Appended, not replacing, so calling this twice leaves two root entries and
                    // goBack needs one more step before it finishes the activity.
                    authorityList.add(authority)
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

    // 获取分类列表
    override fun getDataClassifyRequest() {
        addSubscription(apiStores!!.getDataClassify(""), object : ApiCallback<MenuModel>() {
            override fun onSuccess(model: MenuModel) {
                if (model.state == 1) {
                    val menu = model.data!!
                    menuList.clear()
                    menuList.addAll(menu.list!!)
                    // The classification dialog opens only after menuList is filled from a
                    // successful reply.
                    iView!!.fileClassifyDialog()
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

    // 获取文件动态列表
    override fun getFileDynamicRequest() {
        addSubscription(apiStores!!.getFileDynamic("", "UP", "1"), object : ApiCallback<FileDynamicModel>() {
            override fun onSuccess(model: FileDynamicModel) {
                if (model.state == 1) {
                    //先清除掉之前的数据
                    fileDynamicList.clear()
                    //只有当有数据时才去显示动态信息
                    if (model.data!!.list!!.isNotEmpty()) {
                        for (data in model.data!!.list!!) {
                            // Skips entries that compare equal to one already added, which depends
                            // on FileDynamic's equals.
                            if (!fileDynamicList.contains(data)) {
                                fileDynamicList.add(data)
                            }
                        }
                        iView!!.setDynamic()
                    }
                } else {
                    iView!!.toast(model.message)
                }
            }

            override fun onFailure(msg: String) {
                iView!!.toast(msg)
            }

            override fun onFinish() {}
        })
    }

    /**
     * Notifications come from FileEvent; integer arguments request a refresh and Data arguments
     * start a move or copy flow.
     */
    override fun update(observable: Observable, arg: Any) {
        if (observable is FileEvent) {
            if (arg is Int) {
                // 刷新界面
                if (arg == 11) {
                    iView!!.setRefresh()
                }
            } else if (arg is Data) {
                // 文件移动/复制:判断权限
                val data = arg
                // Here the type field carries the action name instead of an item type, and
                // dataId/name hold the chosen target folder handed to copyAuthority.
                if (data.type == "fileMove") {
                    iView!!.copyAuthority("fileMove", data.dataId, data.name)
                }
                // 复制
                else if (data.type == "fileCopy") {
                    iView!!.copyAuthority("fileCopy", data.dataId, data.name)
                }
            }
        }
    }

    //历史缓存的处理
    fun getCache() {
        var cached: Any? = null
        // Keyed by project, so each project keeps its own cached listing; the key is hashed for
        // the disk cache.
        val cacheKey: String = "_data_list_" + UserConstants.projectId
        try {
            DiskLruCacheHelper.openCache(MyApplication.context)
            // use closes the stream even if readObject throws; any exception is printed and leaves
            // cached null, so nothing is added.
            cached = ObjectInputStream(DiskLruCacheHelper.read(CommonUtils.hashKeyForDisk(cacheKey))).use { it.readObject() }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (cached != null)
            // Appends to dataList instead of replacing it, so calling this on a filled list
            // duplicates entries.
            dataList.addAll(cached as List<Data>)
    }

    fun setCache() {
        val cacheKey: String = "_data_list_" + UserConstants.projectId
        DiskLruCacheHelper.openCache(MyApplication.context)
        try {
            // Writes the whole current dataList under the same hashed key that getCache reads.
            DiskLruCacheHelper.write(dataList, CommonUtils.hashKeyForDisk(cacheKey))
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}
