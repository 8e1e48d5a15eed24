/*
 * Loads paged lists of components into a shared componentList that the view renders, either
 * filtered by state and keyword or as the delay list. initData reads the "state" extra and picks
 * the toolbar title, using the delay title when it is "-1". Both request methods use the inherited
 * pageNum. On page 1 they clear the list, turn load-more back on and insert a header row built by
 * addListTitle. On later pages they send the id of the last item as a cursor, append items not
 * already present, and turn load-more off when a page has fewer than 20 items.
 */
package com.fenritra.scenemanage.module.homepage.assemble

import android.content.Intent
import com.fenritra.scenemanage.base.presenter.BaseListPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.Component
import com.fenritra.scenemanage.model.ComponentModel

class ComponentListPresenter : BaseListPresenter<ComponentListContract.IComponentListView>(),
        ComponentListContract.IComponentListPresenter {
    /**
     * Holds the header row at index 0, then the loaded items. It is changed in place and never
     * reassigned, because the view redraws it through refreshAdapter.
     */
    val componentList: MutableList<Component> = ArrayList()
    /**
     * State code sent with the filtered request and read by addListTitle to choose the header
     * labels; "-1" marks the delay list.
     */
    var state = "0"
    /**
     * Search keyword sent only by getComponentRequest; the delay request does not use it.
     */
    var key = ""

    /**
     * 初始化数据
     */
    override fun initData(intent: Intent) {
        // The cast throws if the intent has no "state" extra, so every caller must supply one.
        state = intent.getStringExtra("state") as String
        if (state == "-1") {
            iView!!.initToolBar("构件滞后列表", true)
        } else {
            iView!!.initToolBar("构件列表", true)
        }
    }


    /**
     * 构件列表
     */
    override fun getComponentRequest() {
        // The cursor is empty on the first page. Later it is the id of the last row; for example,
        // after the header plus 20 items it is componentList[20].id.
        var latestId = ""
        if (pageNum != 1) {
            latestId = componentList[componentList.size - 1].id
        }
        addSubscription(apiStores!!.getComponentList(state, key, pageNum.toString(), latestId),
                object : ApiCallback<ComponentModel>() {
                    override fun onSuccess(model: ComponentModel) {
                        if (model.state == 1) {
                            if (pageNum == 1) {
                                // The adapter is refreshed right after clearing so old rows are
                                // not shown. The header is then added again so that it stays at
                                // index 0.
                                componentList.clear()
                                iView!!.refreshAdapter()
                                iView!!.setLoadMoreEnable(true)
                                addListTitle()
                            }
                            if (model.data!!.list!!.isNotEmpty()) {
                                for (component in model.data!!.list!!) {
                                    // The check uses Component equality, so an item that a later
                                    // page repeats is not added a second time.
                                    if (!componentList.contains(component)) {
                                        componentList.add(component)
                                    }
                                }
                                iView!!.refreshAdapter()
                                iView!!.noticeDismiss()
                                // A page of 19 items means the server has no more, so load-more is
                                // turned off. A full page of 20 leaves it on, and the next request
                                // may come back empty.
                                if (model.data!!.list!!.size < 20) {
                                    iView!!.setLoadMoreEnable(false)
                                }
                            } else {
                                iView!!.setLoadMoreEnable(false)
                                if (componentList.size == 0) {
                                    iView!!.noticeShow("没有数据-_-")
                                }
                            }
                        } else {
                            // When the server state is not 1, the server message is shown as a
                            // toast and the list is left as it is.
                            iView!!.toast(model.message)
                        }
                    }

                    override fun onFailure(msg: String) {
                        iView!!.toast(msg)
                    }

                    override fun onFinish() {
                        // Stopping the refresh indicator here, and not in onSuccess or onFailure,
                        // lets both paths share it.
                        iView!!.setRefreshComplete()
                    }
                })
    }

    /**
     * 构件滞后列表
     */
    override fun getDelayComponentRequest() {
        // Pages the same way as getComponentRequest but sends only the page number and cursor. The
        // header is still built from the current state.
        var latestId = ""
        if (pageNum != 1) {
            latestId = componentList[componentList.size - 1].id
        }
        addSubscription(apiStores!!.getComponentDelayList(pageNum.toString(), latestId),
                object : ApiCallback<ComponentModel>() {
                    override fun onSuccess(model: ComponentModel) {
                        if (model.state == 1) {
                            if (pageNum == 1) {
                                componentList.clear()
                                iView!!.refreshAdapter()
                                iView!!.setLoadMoreEnable(true)
                                addListTitle()
                            }
                            if (model.data!!.list!!.isNotEmpty()) {
                                for (component in model.data!!.list!!) {
                                    if (!componentList.contains(component)) {
                                        componentList.add(component)
                                    }
                                }
                                iView!!.refreshAdapter()
                                iView!!.noticeDismiss()
                                if (model.data!!.list!!.size < 20) {
                                    iView!!.setLoadMoreEnable(false)
                                }
                            } else {
                                iView!!.setLoadMoreEnable(false)
                                if (componentList.size == 0) {
                                    iView!!.noticeShow("没有数据-_-")
                                }
                            }
                        } else {
                            iView!!.toast(model.message)
                        }
                    }

                    override fun onFailure(msg: String) {
                        iView!!.toast(msg)
                    }

                    override fun onFinish() {
                        iView!!.setRefreshComplete()
                    }
                })
    }

    /**
     * Builds a fake item whose fields hold column labels instead of data, so the adapter can show
     * it as the header row. For "-1" it shows a delay-days column and leaves both date columns
     * empty. For "0" it sets only the start label, and for "1" to "6" it sets both date labels.
     * Any other state leaves the dates unset.
     */
    private fun addListTitle() {
        val component = Component()
        // The state is copied so the header is laid out for the same mode as the data rows.
        component.state = state
        component.number = "构件编号"
        component.name = "构件名称"
        when (state) {
            "-1" -> {
                component.startDate = ""
                component.endDate = ""
                component.delayDay = "滞后天数"
            }
            "0" -> {
                component.startDate = "计划生产日期"
                component.endDate = ""
            }
            "1" -> {
                component.startDate = "开始生产日期"
                component.endDate = "计划入库日期"
            }
            "2" -> {
                component.startDate = "入库日期"
                component.endDate = "计划运输日期"
            }
            "3" -> {
                component.startDate = "运输日期"
                component.endDate = "计划到场日期"
            }
            "4" -> {
                component.startDate = "到场日期"
                component.endDate = "计划安装日期"
            }
            "5" -> {
                component.startDate = "开始安装日期"
                component.endDate = "计划结束日期"
            }
            "6" -> {
                component.startDate = "计划完成日期"
                component.endDate = "实际完成日期"
            }
        }
        // The header is added before any page items, so it always sits at index 0.
        componentList.add(component)
    }
}
