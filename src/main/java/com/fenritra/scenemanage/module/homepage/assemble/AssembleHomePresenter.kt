/*
 * Loads the assembly home data over the API and turns it into state that the view reads back: a
 * delay count, a list of component dynamics, and three index-aligned lists for a ring chart.
 * getAssembleHomeRequest shows loading and subscribes to the call. On a reply with state 1 it
 * fills the fields, builds the ring data through initViewData, and then asks the view to show the
 * delay number and refresh its list. Any other reply, or a failure, is shown as a toast. The view
 * reads these public fields only after the presenter notifies it, so each field is set before the
 * matching view call.
 */
package com.fenritra.scenemanage.module.homepage.assemble

import android.content.Intent
import android.graphics.Color

import com.fenritra.scenemanage.base.presenter.ApiPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.AssembleHomeModel
import com.fenritra.scenemanage.model.ComponentDynamic
import com.fenritra.scenemanage.model.ComponentState

class AssembleHomePresenter: ApiPresenter<AssembleHomeContract.IAssembleHomeView>(),AssembleHomeContract.IAssembleHomePresenter {

    var delayNumber = "" //延迟数量

    val dynamicList = mutableListOf<ComponentDynamic>() //构件动态列表

    /**
     * The three lists that follow are kept in step: after initViewData each holds seven entries in
     * the same state order, from noProduce to complete.
     */
    val valueList: MutableList<Int> = ArrayList() //存放各状态数量，即分块数量比例
    val valueTypeList: MutableList<String> = ArrayList() //存放初始百分比描述，即分块名描叙
    val colorTypeList: MutableList<Int> = ArrayList() //存放初始颜色块

    override fun initData(intent: Intent) {

    }

    //初始化圆环数据
    private fun initViewData(componentState: ComponentState) {
        // Each list is cleared before it is filled, so a repeated call replaces the ring data
        // instead of appending a second set of seven entries.
        colorTypeList.clear()
        colorTypeList.add(Color.parseColor("#274892"))
        colorTypeList.add(Color.parseColor("#fac152"))
        colorTypeList.add(Color.parseColor("#2688f3"))
        colorTypeList.add(Color.parseColor("#76b7fd"))
        colorTypeList.add(Color.parseColor("#bcdafa"))
        colorTypeList.add(Color.parseColor("#e8e8e8"))
        colorTypeList.add(Color.parseColor("#000000"))

        valueList.clear()
        valueTypeList.clear()

        valueList.add(componentState.noProduce.toInt())
        valueList.add(componentState.produce.toInt())
        valueList.add(componentState.storehouse.toInt())
        valueList.add(componentState.transport.toInt())
        valueList.add(componentState.present.toInt())
        valueList.add(componentState.install.toInt())
        valueList.add(componentState.complete.toInt())

        // Each share is count / all * 100, formatted to two decimals. For example, all=200 and
        // produce=50 gives "25.00". When all is zero the share is forced to 0.0, so the text reads
        // "0.00" and no NaN is produced.
        val all = componentState.all.toDouble()
        val nP = String.format("%.2f", if (all == 0.0) 0.0 else componentState.noProduce.toDouble() / all * 100)
        val p = String.format("%.2f", if (all == 0.0) 0.0 else componentState.produce.toDouble() / all * 100)
        val s = String.format("%.2f", if (all == 0.0) 0.0 else componentState.storehouse.toDouble() / all * 100)
        val t = String.format("%.2f", if (all == 0.0) 0.0 else componentState.transport.toDouble() / all * 100)
        val pr = String.format("%.2f", if (all == 0.0) 0.0 else componentState.present.toDouble() / all * 100)
        val i = String.format("%.2f", if (all == 0.0) 0.0 else componentState.install.toDouble() / all * 100)
        val c = String.format("%.2f", if (all == 0.0) 0.0 else componentState.complete.toDouble() / all * 100)

        // For example, with produce=50 the second label below reads "已生产：50个，25.00%".
        valueTypeList.add("未生产：" + componentState.noProduce + "个，" + nP + "%")
        valueTypeList.add("已生产：" + componentState.produce + "个，" + p + "%")
        valueTypeList.add("已入库：" + componentState.storehouse + "个，" + s + "%")
        valueTypeList.add("运输中：" + componentState.transport + "个，" + t + "%")
        valueTypeList.add("已到场：" + componentState.present + "个，" + pr + "%")
        valueTypeList.add("已安装：" + componentState.install + "个，" + i + "%")
        valueTypeList.add("已完成：" + componentState.complete + "个，" + c + "%")

        // The view is notified only once all three lists are complete, so the chart never reads a
        // partly filled list.
        iView!!.setCountView()
    }

    override fun getAssembleHomeRequest() {
        iView!!.showLoading()
        addSubscription(apiStores!!.getAssembleHomeInfo("704DBY3HR8VJDEZM6RA"), object : ApiCallback<AssembleHomeModel>(){
            override fun onSuccess(model: AssembleHomeModel) {
                // Only state 1 is handled as data; every other state shows the server's message.
                if (model.state == 1) {
                    delayNumber = model.data!!.delayNumber
                    dynamicList.addAll(model.data!!.dynamicList!!)
                    // The ring is built before setDelayNumber and refreshAdapter, so the view
                    // already has every field when it is notified.
                    initViewData(model.data!!.stateCount!!)
                    iView!!.setDelayNumber()
                    iView!!.refreshAdapter()
                } else {
                    iView!!.toast(model.message)
                }
            }

            override fun onFailure(msg: String) {
                iView!!.toast(msg)
            }

            // The loading shown at the start of the request is hidden here, and only here.
            override fun onFinish() {
                iView!!.hideLoading()
            }
        })
    }
}
