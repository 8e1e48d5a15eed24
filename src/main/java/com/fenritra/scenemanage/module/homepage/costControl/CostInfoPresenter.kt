/*
 * Loads the cost-control entries for one date from the API and hands them to the view as an
 * indented list. initData takes the date from the launching intent, falls back to DateUtils'
 * current date string when it is empty, and then starts the request. The callback passes the list
 * to setData when state is 1 and otherwise toasts the server message.
 */
package com.fenritra.scenemanage.module.homepage.costControl

import android.content.Intent
import android.text.TextUtils
import com.fenritra.scenemanage.base.presenter.ApiPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.CostInfoModel
import com.garlerix.libutils.common.DateUtils

class CostInfoPresenter : ApiPresenter<CostInfoContract.ICostInfoView>(), CostInfoContract.ICostInfoPresenter {

    /**
     * Date string sent with the request; initData sets it before getCostInfoRequest reads it.
     */
    var date = ""

    override fun initData(intent: Intent) {
        date = intent.getStringExtra("date")!!
        if (TextUtils.isEmpty(date)) {
            date = DateUtils.getStringDate()
        }

        //初始化数据
        getCostInfoRequest()
    }

    override fun getCostInfoRequest() {
        // The loading indicator shown here is hidden again in the callback's onFinish.
        iView!!.showLoading()
        addSubscription(apiStores!!.getCostControlInfoUrl(date), object : ApiCallback<CostInfoModel>() {
            override fun onSuccess(model: CostInfoModel) {
                if (model.state == 1) {
                    val data = model.data
                    val size = data!!.costInfoList!!.size
                    var i = 0
                    // 按层级在名称前补空格缩进
                    while (i < size) {
                        // Level "1" gets two leading spaces and each deeper level two more, so a
                        // level "3" entry named X becomes six spaces followed by X. Any other
                        // level is left as it is, and the names are changed in place on the
                        // model's list.
                        when (data.costInfoList!![i].level) {
                            "1" -> data.costInfoList!![i].costName = "  " + data.costInfoList!![i].costName
                            "2" -> data.costInfoList!![i].costName = "    " + data.costInfoList!![i].costName
                            "3" -> data.costInfoList!![i].costName = "      " + data.costInfoList!![i].costName
                            "4" -> data.costInfoList!![i].costName = "        " + data.costInfoList!![i].costName
                            "5" -> data.costInfoList!![i].costName = "          " + data.costInfoList!![i].costName
                        }
                        i++
                    }
                    iView!!.setData(data.costInfoList!!)
                } else {
                    iView!!.toast(model.message!!)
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
