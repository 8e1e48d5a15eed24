/*
 * Reads the selected files and a data id and name from the launching intent, then uploads an
 * appendix for that data through the API. Call setFileList before uploadFileRequest, because the
 * upload dereferences dataId and dataName with !!. A response with state 1 posts a FileEvent, sets
 * RESULT_OK on the view and finishes the current activity. Any other state shows the server's
 * message as a toast.
 */
package com.fenritra.scenemanage.module.common.file

import android.app.Activity
import android.content.Intent

import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.base.presenter.ApiPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.Base
import com.fenritra.scenemanage.utils.event.FileEvent

import java.io.File

class SelectFileSurePresenter : ApiPresenter<SelectFileSureContract.ISelectFileSureView>(), SelectFileSureContract.ISelectFileSurePresenter {

    var selectFileList: MutableList<File>? = null

    var dataId: String? = null

    var dataName: String? = null

    override fun setFileList(intent: Intent) {
        selectFileList = intent.getSerializableExtra("selectFileList") as MutableList<File> ?: mutableListOf()
        dataId = intent.getStringExtra("dataId")
        dataName = intent.getStringExtra("dataName")
        // The view gets dataName as its path text, not a file path.
        iView!!.pathShow(dataName!!)
        iView!!.initAdapter()
    }

    override fun uploadFileRequest(appendix: String) {
        iView!!.showLoading()
        addSubscription(apiStores!!.uploadDataFile(dataId!!, dataName!!, appendix), object : ApiCallback<Base>() {
            override fun onSuccess(model: Base) {
                // Only state 1 counts as success. Any other value shows model.message instead.
                if(model.state == 1) {
                    iView!!.toast("上传成功!")
                    FileEvent.getInstance()!!.add()
                    iView!!.setResult(Activity.RESULT_OK)
                    AppManager.getAppManager().finishActivity()
                } else {
                    iView!!.toast(model.message)
                }
            }

            override fun onFailure(msg: String) {
                iView!!.toast(msg)
            }

            override fun onFinish() {
                // Hides the loading indicator that was shown before the request started.
                iView!!.hideLoading()
            }
        })
    }

}
