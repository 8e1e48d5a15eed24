/*
 * Loads the alarm or warning points for a given type and date and pushes the results into the
 * attached view. initData must run first: it stores the intent's "type" and "date" and sets the
 * toolbar title, and getAlarmPointRequest sends both values. Results go into pointList, which the
 * activity's adapter displays directly.
 */
package com.fenritra.scenemanage.module.homepage.pit

import android.content.Intent

import com.fenritra.scenemanage.base.presenter.BaseListPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.Point
import com.fenritra.scenemanage.model.PointModel

class AlarmPointPresenter : BaseListPresenter<AlarmPointContract.IAlarmPointView>(), AlarmPointContract.IAlarmPointPresenter {

    /**
     * Shared with the activity's adapter, and replaced as a whole on each successful response.
     */
    val pointList: MutableList<Point> = ArrayList()
    private var type = ""
    private var date = ""

    override fun initData(intent: Intent) {
        // Both extras are required, because a missing one makes the cast throw.
        type = intent.getStringExtra("type") as String
        date = intent.getStringExtra("date") as String
        // Type "B" gets the alarm title, and any other value gets the warning title.
        if (type == "B") {
            iView!!.initToolBar("报警测点", true)
        } else {
            iView!!.initToolBar("预警测点", true)
        }

    }

    override fun getAlarmPointRequest() {
        addSubscription(apiStores!!.getAlarmPointList(type, date),
                object : ApiCallback<PointModel>() {
                    override fun onFinish() {
                        // Ends the pull-to-refresh indicator once the call finishes.
                        iView!!.setRefreshComplete()
                    }

                    override fun onSuccess(model: PointModel) {
                        // Only state 1 counts as success. Any other state shows the server's
                        // message and leaves the current rows in place.
                        if (model.state == 1) {
                            // An empty result clears the previous rows and shows the notice. A
                            // non-empty one replaces them.
                            if (model.data!!.list!!.isNotEmpty()) {
                                pointList.clear()
                                pointList.addAll(model.data!!.list!!)
                                iView!!.noticeDismiss()
                                iView!!.refreshAdapter()
                            } else {
                                pointList.clear()
                                iView!!.refreshAdapter()
                                iView!!.noticeShow("没有数据-_-")
                            }
                        } else {
                            iView!!.toast(model.message)
                        }
                    }

                    override fun onFailure(msg: String) {
                        // A failure keeps the existing rows and shows the error text.
                        iView!!.toast(msg)
                    }

                })
    }

}
