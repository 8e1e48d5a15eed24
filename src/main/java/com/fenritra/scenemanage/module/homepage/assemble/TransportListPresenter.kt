/*
 * Holds the transport record and its component list for the transport screen, and exchanges them
 * with the server. initData seeds the record from the intent, and getTransportRequest replaces
 * both the record and the list contents with the server's copy. setTransportStateRequest posts the
 * next state with the component ids split by their checked flag, then reloads. Because transport
 * is lateinit, initData must run before either request.
 */
package com.fenritra.scenemanage.module.homepage.assemble

import android.content.Intent
import com.fenritra.scenemanage.base.presenter.ApiPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.Base
import com.fenritra.scenemanage.model.Component
import com.fenritra.scenemanage.model.Transport
import com.fenritra.scenemanage.model.TransportModel

class TransportListPresenter : ApiPresenter<TransportListContract.ITransportListView>(), TransportListContract.ITransportListPresenter {

    lateinit var transport: Transport
    /**
     * Refilled rather than reassigned, because the view's adapter holds this same instance.
     */
    val componentList: MutableList<Component> = mutableListOf()
    var targetState:Int = 0

    override fun initData(intent: Intent) {
        transport = if (intent.getSerializableExtra("transport") != null) intent.getSerializableExtra("transport") as Transport else Transport()
        iView!!.setData()
    }



    override fun setComponentSelect(isChecked: Boolean) {
        // Does not call refreshAdapter, so the rows redraw only when something else notifies the
        // adapter.
        componentList.forEach { component -> component.isChecked = isChecked }
    }

    override fun getTransportRequest() {
        iView!!.showLoading()
        addSubscription(apiStores!!.getTransportList(transport.id), object : ApiCallback<TransportModel>() {
            override fun onSuccess(model: TransportModel) {
                if (model.state == 1) {
                    // An empty list is treated as a missing record: the toast is shown and the
                    // current record and list stay unchanged. A response state other than 1 is
                    // ignored with no message.
                    if (model.data!!.data!!.list!!.isNotEmpty()) {
                        transport = model.data!!.data!!
                        iView!!.setData()
                        componentList.clear()
                        componentList.addAll(model.data!!.data!!.list!!)
                        iView!!.refreshAdapter()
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

    override fun setTransportStateRequest() {
        // Maps "0" to 1, "1" to 2, and keeps "2" at 2. Any other value leaves the previous
        // targetState, which starts at 0.
        when (transport.state) {
            "0" -> {
                targetState = 1
            }
            "1" -> {
                targetState = 2
            }
            "2" -> {
                targetState = 2
            }
        }

        var finishIds:String = ""
        var unFinishIds:String = ""
        // Ids 5 (checked), 7 (unchecked) and 9 (checked) give finishIds "5,9" and unFinishIds "7".
        // A group with no members stays empty.
        componentList.forEach { component ->
            if (component.isChecked) {
                if (finishIds.isEmpty()){
                    finishIds += component.id
                }else{
                    finishIds += ("," + component.id)
                }
            }else{
                if (unFinishIds.isEmpty()){
                    unFinishIds += component.id
                }else{
                    unFinishIds += ("," + component.id)
                }
            }
        }

        iView!!.showLoading()
        addSubscription(apiStores!!.setTransportState(transport.id, targetState.toString(),finishIds,unFinishIds), object : ApiCallback<Base>() {
            override fun onSuccess(model: Base) {
                if (model.state == 1) {
                    iView!!.toast("更新运输清单状态成功!")
                    // Reloads so the header and the button reflect the new state.
                    getTransportRequest()
                }else{
                    iView!!.toast("更新失败，请重试...")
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
