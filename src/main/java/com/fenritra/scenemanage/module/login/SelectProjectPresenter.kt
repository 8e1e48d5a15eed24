/*
 * Keeps the project list for the selection screen. Pages are fetched from the API and appended to
 * projectList, while searchProjectList keeps only the projects whose simple name contains the
 * current search text. The view shows searchProjectList, so each change to it is followed by
 * refreshAdapter.
 */
package com.fenritra.scenemanage.module.login

import android.content.Intent
import com.fenritra.scenemanage.base.presenter.BaseListPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.Project
import com.fenritra.scenemanage.model.ProjectModel
import com.fenritra.scenemanage.module.login.SelectProjectContract.ISelectProjectPresenter
import com.fenritra.scenemanage.module.login.SelectProjectContract.ISelectProjectView

class SelectProjectPresenter : BaseListPresenter<ISelectProjectView>(),
    ISelectProjectPresenter {

    val projectList: MutableList<Project> = ArrayList()
    val searchProjectList: MutableList<Project> = ArrayList()
    /**
     * Kept so that pages loaded after a search are filtered the same way. The empty default
     * matches every project.
     */
    private var currentSearch: String = ""

    override fun initData(intent: Intent) {
        // Passes true to initToolBar only when the intent carries a "type" extra.
        if (intent.getStringExtra("type") == null) {
            iView!!.initToolBar("选择项目", false)
        } else {
            iView!!.initToolBar("选择项目", true)
        }
    }

    override fun searchProject(search: String) {
        currentSearch = search
        searchProjectList.clear()
        for (project: Project in projectList) {
            // Case-sensitive substring match, so "Park" matches "Car Park" but not "car park".
            if (project.projectSimpleName.contains(search)) {
                searchProjectList.add(project)
            }
        }
        iView!!.refreshAdapter()
    }

    override fun getProjectRequest() {
        addSubscription(apiStores!!.getProjectList(pageNum.toString()),
            object : ApiCallback<ProjectModel>() {
                override fun onSuccess(model: ProjectModel) {
                    // Only state 1 is handled. Any other state leaves the lists unchanged, and
                    // onFinish still stops the spinners.
                    if (model.state == 1) {
                        // Page 1 starts over: both lists are emptied and load-more is switched
                        // back on, in case an earlier empty page turned it off.
                        if (pageNum == 1) {
                            projectList.clear()
                            searchProjectList.clear()
                            iView!!.refreshAdapter()
                            iView!!.setLoadMoreEnable(true)
                        }
                        if (model.data!!.project!!.isNotEmpty()) {
                            projectList.addAll(model.data!!.project!!)
                            searchProjectList.addAll(model.data!!.project!!.filter { it.projectSimpleName.contains(currentSearch) })
                            iView!!.refreshAdapter()
                            iView!!.noticeDismiss()
                        } else {
                            // An empty page ends paging. If page 1 itself was empty, the user has
                            // no projects and the failure view offers to exit.
                            iView!!.setLoadMoreEnable(false)
                            if (projectList.size == 0) {
                                iView!!.initOutListener(true)
                                iView!!.noticeShow("该用户没有项目，请点击退出...")
                            }
                        }
                    }
                }

                override fun onFailure(msg: String) {
                    // Sets the retry listener before requestListFail, which may show the failure
                    // view with it.
                    iView!!.initOutListener(false)
                    requestListFail(projectList.size, msg)
                }

                override fun onFinish() {
                    iView!!.setRefreshComplete()
                }
            }
        )
    }
}
