/*
 * Loads cost control data for the month in date and hands it to the attached view. year and month
 * start at the current calendar month, and the activity keeps them in step with date. Each request
 * shows loading, then passes the data on state 1 and toasts the message on any other state or on
 * failure, and hides loading when finished.
 */
package com.fenritra.scenemanage.module.homepage.costControl

import android.content.Intent
import com.fenritra.scenemanage.base.presenter.ApiPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.CostControlModel
import java.util.Calendar

class CostControlPresenter : ApiPresenter<CostControlContract.ICostControlView>()
, CostControlContract.ICostControlPresenter {

    var year: Int = Calendar.getInstance().get(Calendar.YEAR)
    /**
     * Calendar.MONTH is zero-based, hence the + 1.
     */
    var month: Int = Calendar.getInstance().get(Calendar.MONTH) + 1
    var date: String = ""
    override fun initData(intent: Intent) {
        getCostInfoRequest()
    }

    override fun getCostInfoRequest() {
        getIView()!!.showLoading()
        addSubscription(getApiStores()!!.getCostControl(date), object : ApiCallback<CostControlModel>(){
            override fun onSuccess(model: CostControlModel) {
                if (model.state == 1){
                    getIView()!!.setData(model.data!!)
                }else{
                    getIView()!!.toast(model.message)
                }
            }

            override fun onFailure(msg: String) {
                getIView()!!.toast(msg)
            }

            override fun onFinish() {
                getIView()!!.hideLoading()
            }

        })
    }
}
