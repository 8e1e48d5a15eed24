/*
 * Presenter for browsing a project's folder tree one level at a time, keeping a breadcrumb stack
 * and loading the current folder's contents into dataList. Opening a folder or going back updates
 * dataId and the stacks, then asks the view to save its selection and refresh. getDataRequest
 * fetches the contents of dataId and tags each item with a display path built from the breadcrumb.
 * initData must run first, since the request dereferences project.
 */
package com.fenritra.scenemanage.module.common.file

import android.content.Intent
import android.text.TextUtils
import com.fenritra.scenemanage.base.presenter.ApiPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.Data
import com.fenritra.scenemanage.model.DataModel
import com.fenritra.scenemanage.model.Project
import com.fenritra.scenemanage.utils.FileUtil

class RelationFilePresenter : ApiPresenter<RelationFileContract.IRelationFileView>(), RelationFileContract.IRelationFilePresenter {
    /**
     * Holds the parent id of each opened folder; it grows and shrinks in step with pathList.
     */
    private val higherList = ArrayList<String>()
    private val pathList = ArrayList<String>()
    private var selectDataList: List<Data>? = null
    internal var dataList: MutableList<Data> = ArrayList()
    /**
     * An empty id marks the root level, as getIsRoot checks.
     */
    internal var dataId = ""
    internal var dataName = ""
    private var project: Project? = null

    override fun initData(intent: Intent) {
        selectDataList = intent.getSerializableExtra("selectDataList") as List<Data>
        project = intent.getSerializableExtra("project") as Project
        if (selectDataList == null) selectDataList = ArrayList()
    }

    override fun goBack() {
        iView!!.getSelectedItem()
        // Needs at least one opened level, or index -1 throws. Example: from root open A (higher
        // empty), then B (higher is A's id); goBack sets dataId to A's id and dataName to "A".
        dataId = higherList[higherList.size - 1]
        higherList.removeAt(higherList.size - 1)
        pathList.removeAt(pathList.size - 1)
        if (pathList.size == 0) {
            dataName = ""
        } else {
            dataName = pathList[pathList.size - 1]
        }
        iView!!.setRefresh()
    }

    override fun setOnItemClick(position: Int) {
        val data = dataList[position]
        // Only directories navigate; other items are ignored here.
        if (data.type == "DIR") {
            iView!!.getSelectedItem()
            dataId = data.dataId
            dataName = data.name
            higherList.add(data.higher)
            pathList.add(data.name)
            iView!!.setRefresh()
        }
    }

    override fun getIsRoot(): Boolean {
        return TextUtils.isEmpty(dataId)
    }

    override fun getDataRequest() {
        // Lists the contents of dataId using the sort order from FileUtil, scoped to the project's
        // ids and tag.
        addSubscription(apiStores!!.getData(dataId, FileUtil.getFileSort(), "", "1", project!!.projectId, project!!.projectUserId, project!!.userTag),
                object : ApiCallback<DataModel>() {
                    override fun onSuccess(model: DataModel) {
                        if (model.state == 1) {
                            dataList.clear()
                            if (model.data!!.list!!.isNotEmpty()) {
                                iView!!.noticeDismiss()
                                for (data in model.data!!.list!!) {
                                    // With pathList ["A","B"], path is "/A/B"; after the root
                                    // label is prefixed and each "/" becomes ">", the result is
                                    // the label followed by ">A>B".
                                    data.dataPath = path
                                    data.dataPath = "全部文件" + data.dataPath
                                    data.dataPath = data.dataPath.replace("/".toRegex(), ">")
                                    dataList.add(data)
                                }
                                iView!!.initAdapter()
                            } else {
                                if (dataList.size == 0) {
                                    iView!!.noticeShow("没有文档数据-_-")
                                }
                            }
                            // Runs whether or not items came back, so an empty result also clears
                            // the shown list.
                            iView!!.refreshAdapter()
                            iView!!.setPath(path)
                        } else {
                            iView!!.toast(model.message)
                        }
                    }

                    override fun onFailure(msg: String) {
                        iView!!.toast(msg)
                        dataList.clear()
                        iView!!.refreshAdapter()
                        iView!!.noticeShow("获取数据失败，重新刷新试试...")
                    }

                    // Runs after either success or failure, ending the loading and pull-to-refresh
                    // states.
                    override fun onFinish() {
                        iView!!.hideLoading()
                        iView!!.setRefreshComplete()
                        iView!!.bgViewDismiss()
                    }
                })
    }

    /**
     * Joins the breadcrumb names, each preceded by "/"; empty at root.
     */
    val path: String
        get() {
            val stringBuilder = StringBuilder()
            for (path in pathList) {
                stringBuilder.append("/").append(path)
            }
            return stringBuilder.toString()
        }
}
