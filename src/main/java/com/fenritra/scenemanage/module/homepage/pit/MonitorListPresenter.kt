/*
 * Drives a screen listing the monitoring points for one monitor item. initData does one of two
 * things: it fetches the item list so the user can choose an item, or it asks the view to refresh.
 * getPointRequest then loads the points for the chosen item. Each response becomes a flat
 * pointGlobalList with a header row first, which the view's adapter shows. date, unit, monitorType
 * and pageNum are state shared between requests and the row-building step.
 */
package com.fenritra.scenemanage.module.homepage.pit

import android.content.Intent
import android.text.TextUtils
import com.fenritra.scenemanage.base.presenter.ApiPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.MonitorItem
import com.fenritra.scenemanage.model.MonitorItemModel
import com.fenritra.scenemanage.model.PointAxialForce
import com.fenritra.scenemanage.model.PointDisplace
import com.fenritra.scenemanage.model.PointGlobal
import com.fenritra.scenemanage.model.PointGlobalModel
import com.fenritra.scenemanage.model.PointSurvey
import com.fenritra.scenemanage.model.PointWaterLevel
import com.fenritra.scenemanage.utils.constants.DownloadConstants

class MonitorListPresenter : ApiPresenter<MonitorListContract.IMonitorListView>(), MonitorListContract.IMonitorListPresenter {

    /**
     * The chosen item, set either from the intent or through setMonitorItem; getPointRequest and
     * getModelUrl both depend on it.
     */
    var monitorItem: MonitorItem? = null
    val pointGlobalList: MutableList<PointGlobal> = mutableListOf()
    val monitorItemList: MutableList<MonitorItem> = mutableListOf()
    /**
     * Holds the names of monitorItemList in the same order, so an index picked from these names is
     * valid for setMonitorItem.
     */
    var monitorItemStr: MutableList<String> = mutableListOf()
    /**
     * Sent as the page parameter; it starts at 1 and changes only through resetPageNum and
     * addPageNum.
     */
    var pageNum: Int = 1
    var monitorType: String = ""
    /**
     * Empty on the first request; afterwards it holds the date from the last successful response
     * and is sent back with the next request.
     */
    var date: String = ""
    var modelPath: String = ""
    /**
     * Filled from each response before dealData runs, which puts it into header labels, for
     * example "值(mm)" when unit is "mm".
     */
    var unit: String = ""
    var sortNumber: Int = 0
    var sort: String = "number_asc"

    override fun initData(intent: Intent) {
        monitorItem = intent.getSerializableExtra("monitorItem") as MonitorItem?
        modelPath = intent.getStringExtra("modelPath") as String
        // modelPath is read as a required string; the view is told only whether it is empty.
        if (TextUtils.isEmpty(modelPath)) {
            iView!!.setModelPath(false)
        } else {
            iView!!.setModelPath(true)
        }
        // Without an item from the intent, the item list is fetched so one can be chosen;
        // otherwise the view is asked to refresh.
        if (monitorItem == null) {
            getPointItemRequest()
        } else {
            iView!!.setRefresh()
        }
    }

    override fun resetPageNum() {
        pageNum = 1
    }

    override fun addPageNum() {
        pageNum += 1
    }

    /**
     * Prepends a header row to the list that matches monitorType, then wraps every row, header
     * included, into a PointGlobal appended to pointGlobalList. The list for that type must be
     * non-null. For a monitorType outside the four cases len stays 0, so nothing is added.
     */
    private fun dealData(pointGlobals: PointGlobalModel.PointGlobals) {
        var len = 0
        // Insert a header row at the top of the list for the current monitor type
        when (monitorType) {
            "SW" -> {
                val waterLevel = PointWaterLevel()
                waterLevel.number = ""
                waterLevel.buriedDepth = ""
                waterLevel.singleHigh = "本次"
                waterLevel.lastHigh = "上次"
                waterLevel.singleChange = "本次"
                waterLevel.accumulateChange = "累计"
                pointGlobals.pointWaterLevelList!!.add(0, waterLevel)
                len = pointGlobals.pointWaterLevelList!!.size
            }
            "CX" -> {
                val survey = PointSurvey()
                survey.number = ""
                survey.accumulate = "值($unit)"
                survey.accumulateDepth = "深度(m)"
                survey.displaceValue = "值($unit)"
                survey.displaceDepth = "深度(m)"
                survey.displaceRemark = ""
                pointGlobals.pointSurveyList!!.add(0, survey)
                len = pointGlobals.pointSurveyList!!.size
            }
            "CJ", "GX" -> {
                val displace = PointDisplace()
                displace.number = ""
                displace.vertical = "本次"
                displace.verticalAccumulate = "累计"
                displace.verticalRemark = ""
                displace.horizontal = "本次"
                displace.horizontalAccumulate = "累计"
                displace.horizontalRemark = ""
                pointGlobals.pointDisplaceList!!.add(0, displace)
                len = pointGlobals.pointDisplaceList!!.size
            }
            "ZL" -> {
                val axialForce = PointAxialForce()
                axialForce.number = "编号"
                axialForce.singleAxialForce = "本次轴力($unit)"
                axialForce.lastAxialForce = "上次轴力($unit)"
                axialForce.changeValue = "变化量($unit)"
                axialForce.remark = "备注"
                pointGlobals.pointAxialForceList!!.add(0, axialForce)
                len = pointGlobals.pointAxialForceList!!.size
            }
        }
        // len counts the header too, so a value of 1 means the server sent no points. Example:
        // three points give len 4 and four PointGlobal entries, with the header at index 0.
        if (len <= 1) {
            // getPointRequest clears pointGlobalList just before calling dealData, so on that path
            // the notice shows whenever no points came back.
            if (pointGlobalList.size == 0) {
                iView!!.noticeShow("没有测点信息-_-")
            }
            return
        }
        iView!!.noticeDismiss()
        for (i in 0 until len) {
            val pointGlobal = PointGlobal()
            when (monitorType) {
                "SW" -> {
                    pointGlobal.pointWaterLevel = pointGlobals.pointWaterLevelList!!.get(i)
                    pointGlobal.pointType = "SW"
                }
                "CX" -> {
                    pointGlobal.pointSurvey = pointGlobals.pointSurveyList!!.get(i)
                    pointGlobal.pointType = "CX"
                }
                "CJ", "GX" -> {
                    pointGlobal.pointDisplace = pointGlobals.pointDisplaceList!!.get(i)
                    pointGlobal.pointType = "GX"
                }
                "ZL" -> {
                    pointGlobal.pointAxialForce = pointGlobals.pointAxialForceList!!.get(i)
                    pointGlobal.pointType = "ZL"
                }
            }
            pointGlobalList.add(pointGlobal)
        }
        iView!!.refreshAdapter()
    }

    override fun setMonitorItem(position: Int) {
        // position indexes monitorItemList, so it must come from the names in monitorItemStr built
        // by getPointItemRequest.
        monitorItem = monitorItemList[position]
    }

    /**
     * Requires monitorItem to be set; it joins the server base URL with modelPath as the file id
     * and the item's id.
     */
    override fun getModelUrl(): String =
            DownloadConstants.API_SERVER_URL + "JKViewer/viewer.html?fileId=" + modelPath + "&&pointId=" + monitorItem!!.monitorItemId

    override fun getPointRequest() {
        // Does nothing while no item is chosen.
        monitorItem?.let {
            monitorType = it.monitorTableType
            addSubscription(apiStores!!.getPointList(pageNum.toString(),
                    monitorItem!!.monitorItemId,
                    monitorItem!!.monitorTableType,
                    date,
                    sort),
                    object : ApiCallback<PointGlobalModel>() {
                        override fun onSuccess(model: PointGlobalModel) {
                            if (model.state == 1) {
                                // Each successful response replaces the whole list instead of
                                // appending a page.
                                pointGlobalList.clear()
                                // date and unit are read before dealData because the header rows
                                // are built with unit.
                                date = model.data?.date!!
                                unit = model.data?.unit!!
                                iView!!.setTableHead(monitorItem!!.monitorItemName)
                                dealData(model.data!!)
                            } else {
                                iView!!.toast(model.message)
                            }
                        }

                        override fun onFailure(msg: String) {
                            iView!!.toast(msg)
                        }

                        override fun onFinish() {
                            // Ends the view's refresh state for this request.
                            iView!!.setRefreshComplete()
                        }
                    })
        }
    }

    override fun getPointItemRequest() {
        // Loading is shown here and hidden again in onFinish.
        iView!!.showLoading()
        addSubscription(apiStores!!.getPointItem("704DBY3HR8VJDEZM6RA"),
                object : ApiCallback<MonitorItemModel>() {
                    override fun onSuccess(model: MonitorItemModel) {
                        if (model.state == 1) {
                            monitorItemList.clear()
                            // An empty list leaves monitorItemList cleared and only shows a toast,
                            // so no dialog opens.
                            if (!model.data?.list!!.isEmpty()) {
                                monitorItemList.addAll(model.data?.list!!)
                                monitorItemStr.clear()
                                for (i in 0 until monitorItemList.size) {
                                    monitorItemStr.add(monitorItemList[i].monitorItemName!!)
                                }
                                // Opened only after monitorItemStr is rebuilt, so its names line
                                // up with monitorItemList.
                                iView!!.searchDialog()
                            } else {
                                iView!!.toast("没有监测项！")
                            }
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
