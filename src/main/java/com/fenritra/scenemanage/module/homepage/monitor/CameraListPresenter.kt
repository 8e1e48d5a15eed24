/*
 * Loads the project's camera list from the API into projectCameraList, which the activity's
 * adapter reads directly. On each non-empty response, the first camera's appKey and accessToken
 * configure the SDK. After that, one AsyncTask per camera asks EZOpenSDK for that camera's device
 * info. The tasks can finish in any order, and each one attaches its result to every entry with
 * the same deviceSerial. Every change to the list is followed by refreshAdapter so the view never
 * draws stale rows.
 */
package com.fenritra.scenemanage.module.homepage.monitor

import android.content.Intent
import android.os.AsyncTask
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.base.presenter.BaseListPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.ProjectCamera
import com.fenritra.scenemanage.model.ProjectCameraModel
import com.videogo.exception.BaseException
import com.videogo.openapi.bean.EZDeviceInfo
import com.videogo.util.ConnectionDetector
import com.garlerix.libutils.common.SPUtils

/**
 * Description :监控摄像头列表界面
 * */
class CameraListPresenter : BaseListPresenter<CameraListContract.ICameraListView>(), CameraListContract.ICameraListPresenter {

    /**
     * Internal so the activity can wrap it in its adapter and index it by tapped position.
     */
    internal var projectCameraList: MutableList<ProjectCamera> = ArrayList()

    /**
     * No launch data is needed.
     */
    override fun initData(intent: Intent) {
    }

    override fun getCameraListRequest() {
        addSubscription(apiStores!!.getProjectCameraList(pageNum.toString()), object : ApiCallback<ProjectCameraModel>() {
            override fun onSuccess(model: ProjectCameraModel) {
                // A state other than 1 leaves the list and notices unchanged.
                if (model.state == 1) {
                    // The first page replaces everything: the list is cleared and redrawn right
                    // away so the adapter never shows removed rows.
                    if (pageNum == 1) {
                        projectCameraList.clear()
                        iView!!.refreshAdapter()
                        iView!!.setLoadMoreEnable(false)
                    }
                    // data and list are asserted non-null. An empty page turns off load-more, and
                    // the empty notice appears only if nothing at all is loaded.
                    if (model.data!!.list!!.isNotEmpty()) {
                        projectCameraList.addAll(model.data!!.list!!)

                        // Only the first camera's appKey and token are used, and they apply to the
                        // whole list.
                        if (projectCameraList[0].appKey != null && projectCameraList[0].appKey!!.isNotEmpty()) {
                            iView!!.initEZOpenSDK(projectCameraList[0].appKey!!)
                        }

                        // The token is stored and set on the shared SDK instance before the
                        // device-info tasks start, so their calls use it.
                        if (projectCameraList[0].accessToken != null) {
                            val accessToken = projectCameraList[0].accessToken
                            SPUtils.put(MyApplication.context,"accessToken",accessToken)
                            MyApplication.openSDK.setAccessToken(accessToken)
                        }
                        // Starts one task for every camera in the list, including entries kept
                        // from earlier pages. A null deviceSerial throws here.
                        for (camera in projectCameraList) {
                            GetCamerasInfoListTask(camera.deviceSerial!!).execute()
                        }

                        // Rows are drawn now without device info, and the tasks fill it in as they
                        // finish.
                        iView!!.refreshAdapter()
                        iView!!.noticeDismiss()
                    } else {
                        iView!!.setLoadMoreEnable(false)
                        if (projectCameraList.size == 0) {
                            iView!!.noticeShow("没有数据-_-")
                        }
                    }
                }
            }

            // On failure the existing list stays on screen, and a toast and a retry notice are
            // shown.
            override fun onFailure(msg: String) {
                iView!!.toast(msg)
                iView!!.noticeShow("获取失败，重新刷新试试...")
            }

            override fun onFinish() {
                iView!!.setRefreshComplete()
            }
        })
    }

    /**
     * An inner class, so it reads the presenter's iView and projectCameraList. It is run once per
     * camera serial.
     */
    private inner class GetCamerasInfoListTask(private val deviceSerial: String) : AsyncTask<Void, Void, EZDeviceInfo?>() {
        /**
         * Zero means no error. It is written on the background thread and read in onPostExecute on
         * the main thread.
         */
        private var mErrorCode = 0

        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun doInBackground(vararg params: Void?): EZDeviceInfo? {
            // The network check comes first, so no SDK call is made while offline.
            if (!ConnectionDetector.isNetworkAvailable(MyApplication.context)) {
                // network unavailable
                mErrorCode = 120006
                return null
            } else {
                try {
                    // A blocking SDK call, which is why it runs in doInBackground.
                    return MyApplication.openSDK.getDeviceInfo(deviceSerial)
                } catch (e: BaseException) {
                    // The SDK's error code is kept for onPostExecute, and the task returns null.
                    val errorInfo = e.errorInfo
                    mErrorCode = errorInfo.errorCode
                    if (iView != null) {
                        iView!!.log(errorInfo.toString())
                    }
                }
                return null
            }
        }

        override fun onPostExecute(ezDeviceInfo: EZDeviceInfo?) {
            super.onPostExecute(ezDeviceInfo)
            // The view is gone after detachView, so the result is dropped.
            if (iView == null) {
                return
            }
            iView!!.setRefreshComplete()
            if (ezDeviceInfo != null) {
                // Every entry with this serial gets the same device info object. For example, rows
                // with cameraNo 1 and 2 under one serial both get it, and the activity later picks
                // the channel by cameraNo.
                for (camera in projectCameraList) {
                    if(camera.deviceSerial == ezDeviceInfo.deviceSerial){
                        camera.ezDeviceInfo = ezDeviceInfo
                    }
                }
                iView!!.refreshAdapter()
            }

            // A non-zero code is reported after any device info has already been applied.
            if (mErrorCode != 0) {
                onError(mErrorCode)
            }
        }

        private fun onError(errorCode: Int) {
            when (errorCode) {
                // verification code errors are not reported
                110002, 110003 -> return
                else -> {
                }
            }
            if (iView == null) {
                return
            }
            // With nothing listed, the notice takes the screen; otherwise a toast keeps the
            // current rows visible.
            if (projectCameraList.size == 0) {
                iView!!.noticeShow("没有设备列表-_-")
            } else {
                iView!!.toast("获取设备列表失败-_-")
            }
        }
    }
}
