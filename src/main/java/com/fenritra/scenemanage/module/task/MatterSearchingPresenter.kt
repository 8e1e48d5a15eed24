/*
 * Fetches matter types and turns them into dialog choices: on a state of 1, typeList is rebuilt
 * and the view's type dialog is opened, otherwise the server message is toasted; loading is hidden
 * in onFinish either way.
 */
package com.fenritra.scenemanage.module.task

import android.content.Intent

import com.fenritra.scenemanage.base.presenter.ApiPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.TypeModel

class MatterSearchingPresenter : ApiPresenter<MatterSearchingContract.IMatterSearchingView>(), MatterSearchingContract.IMatterSearchingPresenter {

    val typeList = mutableListOf<String>()

    override fun getTypeRequest() {
        iView!!.showLoading()
        addSubscription(apiStores!!.getMatterType(""),
                object : ApiCallback<TypeModel>() {
                    override fun onSuccess(model: TypeModel) {
                        if (model.state == 1) {
                            // Clearing first keeps repeated requests from stacking entries; a
                            // fixed first entry then precedes the server values, so two returned
                            // types give three choices.
                            typeList.clear()
                            typeList.add("全部")
                            for (status in model.data!!.list!!) {
                                typeList.add(status.value)
                            }
                            iView!!.typeDialog()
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

    /**
     * Nothing is read from the intent here.
     */
    override fun initData(intent: Intent) {

    }
}
