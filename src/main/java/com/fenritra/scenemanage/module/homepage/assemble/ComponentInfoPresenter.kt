/*
 * Loads one component's details from the server, lets the view send a new state for it, and turns
 * its expected and actual dates into six table rows. initData must run first: it sets the toolbar
 * title and seeds component from the intent, or with an empty one, so later requests have an id. A
 * successful state update fetches the component again, which resets targetState and rebuilds
 * componentDateList before the view refreshes its adapter.
 */
package com.fenritra.scenemanage.module.homepage.assemble

import android.content.Intent
import com.fenritra.scenemanage.base.presenter.ApiPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.Base
import com.fenritra.scenemanage.model.Component
import com.fenritra.scenemanage.model.ComponentDate
import com.fenritra.scenemanage.model.ComponentModel

class ComponentInfoPresenter : ApiPresenter<ComponentInfoContract.IComponentInfoView>(),
    ComponentInfoContract.IComponentInfoPresenter {
    /**
     * Each successful fetch replaces this with the first entry of the returned list, so any fields
     * set on the old object are lost.
     */
    lateinit var component: Component
    /**
     * Holds the state code that setComponentStateRequest sends. Each successful fetch overwrites
     * it with the server's current state, so "3" becomes 3, and toInt throws if that state is not
     * numeric.
     */
    var targetState = 0
    /**
     * The presenter owns this list and the view's adapter reads it. That is why it is cleared and
     * refilled in place rather than replaced.
     */
    val componentDateList: MutableList<ComponentDate> = ArrayList()
    var type = ""

    override fun initData(intent: Intent) {
        // A missing "type" extra throws here. Only the exact value "dataType" picks the management
        // title; any other value picks the detail title.
        type = intent.getStringExtra("type")!!
        if (type == "dataType") {
            iView!!.initToolBar("构件管理", true)
        } else {
            iView!!.initToolBar("构件详情", true)
        }
        // With no extra, this falls back to a new Component, so later requests use whatever id
        // that default object holds.
        component = if (intent.getSerializableExtra("component") != null) {
            intent.getSerializableExtra("component") as Component
        } else {
            Component()
        }
        iView!!.setData()
    }

    override fun getComponentRequest() {
        iView!!.showLoading()
        addSubscription(apiStores!!.getComponentInfo(component.id),
            object : ApiCallback<ComponentModel>() {
                override fun onSuccess(model: ComponentModel) {
                    // A reply whose state is not 1 shows no message. Only onFinish runs, which
                    // hides the loading view.
                    if (model.state == 1) {
                        if (model.data!!.list!!.isNotEmpty()) {
                            component = model.data!!.list!![0]
                            targetState = component.state.toInt()
                            // setData runs before the rows are rebuilt, so the view gets the new
                            // component first and the date table only when refreshAdapter is
                            // called.
                            iView!!.setData()
                            setComponentDate()
                        } else {
                            iView!!.toast("该构件不存在...")
                        }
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

    override fun setComponentStateRequest() {
        iView!!.showLoading()
        addSubscription(apiStores!!.setComponentState(component.id, targetState.toString()),
            object : ApiCallback<Base>() {
                override fun onSuccess(model: Base) {
                    if (model.state == 1) {
                        iView!!.toast("更新构件状态成功!")
                        // After a successful update, this fetches the component again to reload
                        // the stored state and dates instead of relying on the local targetState.
                        getComponentRequest()
                    } else {
                        iView!!.toast("更新失败，请选择正确的状态重试...")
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

    /**
     * Builds six rows in a fixed order. Each row takes its expected date from a field ending in 0
     * and its actual date from the matching field ending in 1.
     */
    private fun setComponentDate() {
        componentDateList.clear()

        var date = ComponentDate()
        date.dateType = "生产日期"
        date.expectDate = component.noProduceDate0
        date.realityDate = component.noProduceDate1
        componentDateList.add(date)

        date = ComponentDate()
        date.dateType = "入库日期"
        date.expectDate = component.produceDate0
        date.realityDate = component.produceDate1
        componentDateList.add(date)

        date = ComponentDate()
        date.dateType = "运输日期"
        date.expectDate = component.storehouseDate0
        date.realityDate = component.storehouseDate1
        componentDateList.add(date)

        date = ComponentDate()
        date.dateType = "到场日期"
        date.expectDate = component.transportDate0
        date.realityDate = component.transportDate1
        componentDateList.add(date)

        date = ComponentDate()
        date.dateType = "安装日期"
        date.expectDate = component.presentDate0
        date.realityDate = component.presentDate1
        componentDateList.add(date)

        date = ComponentDate()
        date.dateType = "完成日期"
        date.expectDate = component.installDate0
        date.realityDate = component.installDate1
        componentDateList.add(date)

        // This is called only after all six rows are added, so the adapter redraws them together.
        iView!!.refreshAdapter()
    }
}
