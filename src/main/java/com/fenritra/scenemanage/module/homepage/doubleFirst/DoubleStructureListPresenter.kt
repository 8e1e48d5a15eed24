/*
 * Loads the organization-structure list from the API and holds the rows that the list activity
 * displays. A successful response is merged into dataList, which the activity's adapter reads. The
 * presenter then tells the view to refresh, show or hide the empty notice, switch load-more on or
 * off, and finish refreshing. The page counter comes from BaseListPresenter, and the activity sets
 * it before each call.
 */
package com.fenritra.scenemanage.module.homepage.doubleFirst

import android.content.Intent
import com.fenritra.scenemanage.base.presenter.BaseListPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.DoubleStructure
import com.fenritra.scenemanage.model.DoubleStructureModel

/**
 * @description 创"双优"组织结构来源模块逻辑层(Presenter)
 * @fileName DoubleStructureListPresenter
 */
class DoubleStructureListPresenter :
    BaseListPresenter<DoubleStructureListContract.IDoubleStructureListView>(),
    DoubleStructureListContract.IDoubleStructureListPresenter {

    /**
     * The adapter reads this list through getDataList. Its contents are cleared only by a
     * successful first-page response.
     */
    private val dataList = mutableListOf<DoubleStructure>()

    fun getDataList() : MutableList<DoubleStructure> {
        return dataList
    }

    override fun initData(intent: Intent) {
        iView!!.initToolBar("创“双优”组织结构",true)
    }

    override fun getDoubleStructureRequest() {
        // The call passes one fixed argument and no page number. The response is handled by the
        // callback below.
        addSubscription(apiStores!!.getDoubleStructure("704DBY3HR8VJDEZM6RA"),object :ApiCallback<DoubleStructureModel>(){
            override fun onSuccess(model: DoubleStructureModel) {
                // A state other than 1 shows the server message as a toast and leaves the list as
                // it was.
                if(model.state==1) {
                    // A first-page response replaces everything. It clears the old rows and keeps
                    // load-more off: the request sends no page number, so the answer is the whole list.
                    if (pageNum == 1) {
                        dataList.clear()
                        iView!!.refreshAdapter()
                        iView!!.setLoadMoreEnable(false)
                    }
                    if (model.data!!.list!!.isNotEmpty()) {
                        for (i in model.data!!.list!!) {
                            // The listed job codes get a readable jobName. Any other code leaves
                            // jobName unchanged.
                            when (i.job) {
                                "LDXZZY" -> i.jobName = "领导小组组员"
                                "LDXZZZ" -> i.jobName = "领导小组组长"
                                "LDXZFZZ" -> i.jobName = "领导小组副组长"
                                "GZXZFZZ" -> i.jobName = "工作小组副组长"
                                "GZXZZY" -> i.jobName = "工作小组组员"
                                "GZXZZZ" -> i.jobName = "工作小组组长"
                            }
                            // A row equal to one already held, by DoubleStructure's equals, is
                            // skipped, so a repeated page does not duplicate entries.
                            if (!dataList.contains(i)) {
                                dataList.add(i)
                            }
                        }
                        iView!!.refreshAdapter()
                        iView!!.noticeDismiss()
                        // A page shorter than 20 is taken as the last one.
                        if (model.data!!.list!!.size < 20) {
                            iView!!.setLoadMoreEnable(false)
                        }
                    } else {
                        // An empty page turns load-more off. The "no data" notice appears only
                        // when no rows were held before this response either.
                        iView!!.setLoadMoreEnable(false)
                        if (dataList.size == 0) {
                            iView!!.noticeShow("没有数据-_-")
                        }
                    }
                }else{
                    iView!!.toast(model.message)
                }
            }

            override fun onFailure(msg: String) {
                // requestListFail receives the number of rows already held, together with the
                // message.
                requestListFail(dataList.size,msg)
            }

            override fun onFinish() {
                // Ends the view's refresh state.
                iView!!.setRefreshComplete()
            }

        })
    }
}
