/*
 * Loads a monitoring point's details and its break records for the view, using the point's two
 * UIDs. initData must store the point before either request runs. A state of 1 means success: the
 * first detail entry is kept and shown, or the record list is replaced. Any other state, and any
 * failure, is shown to the user as a toast.
 */
package com.fenritra.scenemanage.module.homepage.pit.point

import com.fenritra.scenemanage.base.presenter.ApiPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.BreakRecord
import com.fenritra.scenemanage.model.BreakRecordModel
import com.fenritra.scenemanage.model.Point
import com.fenritra.scenemanage.model.PointInfo
import com.fenritra.scenemanage.model.PointInfoModel

/**
 * description:信息界面
 */
class PointInfoPresenter : ApiPresenter<PointInfoContract.IPointInfoView>(), PointInfoContract.IPointInfoPresenter {


    var point: Point? = null
    /**
     * Stays null until a point-info response with state 1 arrives.
     */
    var pointInfo: PointInfo? = null
    /**
     * This is the same list instance the fragment's adapter draws from; it is only cleared and
     * refilled, never replaced.
     */
    private val breakRecordList = ArrayList<BreakRecord>()
    fun getBreakRecordList(): ArrayList<BreakRecord> {
        return breakRecordList
    }

    override fun initData(point: Point) {
        this.point = point
    }



    override fun getPointInfoRequest() {
        addSubscription(apiStores!!.getPointInfo(point!!.PRJ_POINTS_UID, point!!.JC_TYPE_UID),
                object : ApiCallback<PointInfoModel>() {
                    override fun onSuccess(model: PointInfoModel) {
                        if (model.state == 1) {
                            // Only the first entry of the response list is used, and an empty list
                            // would throw here.
                            pointInfo = model.data!!.list!![0]
                            iView!!.initPointInfo(pointInfo!!)
                        } else {
                            iView!!.toast(model.message)
                        }

                    }

                    override fun onFailure(msg: String) {
                        iView!!.toast(msg)

                    }

                    override fun onFinish() {
                        // The refresh animation ends here for both requests.
                        iView!!.setRefreshComplete()
                    }
                })
    }


    override fun getBreakRecordRequest() {
        addSubscription(apiStores!!.getBreakRecord(point!!.PRJ_POINTS_UID, point!!.JC_TYPE_UID),
                object : ApiCallback<BreakRecordModel>() {
                    override fun onSuccess(model: BreakRecordModel) {
                        if (model.state == 1) {
                            // The list is cleared and the view notified before the emptiness
                            // check. So an empty response still clears the screen: three old rows
                            // and zero new rows leave zero rows.
                            breakRecordList.clear()
                            iView!!.refreshAdapter()
                            if (model.data!!.list!!.isNotEmpty()) {
                                breakRecordList.addAll(model.data!!.list!!)
                                iView!!.refreshAdapter()
                            }
                        } else {
                            iView!!.toast(model.message)
                        }

                    }

                    override fun onFailure(msg: String) {
                        iView!!.toast(msg)

                    }

                    // Left empty, so ending the refresh depends only on the point-info request.
                    override fun onFinish() {
                    }
                })
    }

}
