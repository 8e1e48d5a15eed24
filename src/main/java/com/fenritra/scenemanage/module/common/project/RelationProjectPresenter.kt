/*
 * Holds the data for the project-relation screen and loads projects one page at a time. initData
 * reads the selection and mode from the intent. getProjectRequest then asks for page pageNum. On
 * page 1 it clears the list first, appends projects not already present, and tells the view to
 * redraw. An empty page ends paging. A server state other than 1 shows the server's message. A
 * failed request goes to the base list handling.
 */
package com.fenritra.scenemanage.module.common.project

import android.content.Intent

import com.fenritra.scenemanage.base.presenter.BaseListPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.Project
import com.fenritra.scenemanage.model.ProjectModel
import com.fenritra.scenemanage.module.common.project.RelationProjectContract.IRelationProjectPresenter
import com.fenritra.scenemanage.module.common.project.RelationProjectContract.IRelationProjectView

class RelationProjectPresenter : BaseListPresenter<IRelationProjectView>(),
        IRelationProjectPresenter {
    /**
     * The projects already selected, shared with the row delegate. initData replaces a null with
     * an empty list.
     */
    var selectProjectList: MutableList<Project>? = null
    /**
     * A val, so the same instance stays shared with the adapter and the delegate. Only its
     * contents change.
     */
    val projectList = mutableListOf<Project>()
    var isSingle = false

    override fun initData(intent: Intent) {
        selectProjectList = intent.getSerializableExtra("selectProjectList") as MutableList<Project>
        isSingle = intent.getBooleanExtra("isSingle", false)

        if (selectProjectList == null) {
            selectProjectList = mutableListOf()
        }
    }

    override fun getProjectRequest() {
        addSubscription(apiStores!!.getProjectList(pageNum.toString()), object: ApiCallback<ProjectModel>() {
            override fun onSuccess(model: ProjectModel) {
                if (model.state == 1) {
                    // Page 1 means a refresh. Old items are dropped so the list is rebuilt from
                    // the first page.
                    if (pageNum == 1) {
                        projectList.clear()
                        iView!!.refreshAdapter()
                    }

                    if (model.data!!.project!!.isNotEmpty()) {
                        model.data?.project!!.forEach {
                            // contains uses Project.equals, so a project that comes back on a
                            // later page is added only once.
                            if (!projectList.contains(it)) {
                                projectList.add(it)
                            }
                        }

                        iView!!.initItemData()
                        iView!!.refreshAdapter()
                        iView!!.noticeDismiss()
                    } else {
                        iView!!.setLoadMoreEnable(false)

                        if (projectList.size == 0) {
                            iView!!.noticeShow("没有数据-_-")
                        }
                    }
                } else {
                    iView!!.toast(model.message)
                }
            }

            override fun onFailure(msg: String) {
                // Passes the current item count with the error message to the base list handler.
                requestListFail(projectList.size, msg)
            }

            override fun onFinish() {
                // Ends the view's refresh state once the request is done.
                iView!!.setRefreshComplete()
            }
        })
    }
}
