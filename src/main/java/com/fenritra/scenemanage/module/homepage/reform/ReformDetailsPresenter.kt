/*
 * Loads one Reform passed in by intent, shows it, and opens its PDF. openReform opens the file if
 * the code, path and local copy all exist, downloads it if only the file is missing, and otherwise
 * asks the server first. getReformUrlRequest writes zgCode and path onto the shared reform before
 * calling downloadReform, so initData must run before either. The file name is built the same way
 * in two places, so a change to its prefix must be made in both.
 */
package com.fenritra.scenemanage.module.homepage.reform

import android.content.Intent
import android.text.TextUtils
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.base.presenter.ApiPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.Reform
import com.fenritra.scenemanage.model.ReformPathModel
import com.fenritra.scenemanage.utils.HttpDownload
import com.fenritra.scenemanage.utils.constants.DownloadConstants
import com.fenritra.scenemanage.utils.constants.UserConstants
import com.garlerix.libutils.common.FileUtils
import java.io.File

class ReformDetailsPresenter : ApiPresenter<ReformDetailsContract.IReformDetailsView>(), ReformDetailsContract.IReformDetailsPresenter {

    var reform: Reform? = null

    override fun initData(intent: Intent) {
        // The cast throws if the extra is absent or of another type; the view receives the same
        // instance that the requests below later update.
        reform = intent.getSerializableExtra("reform") as Reform
        getIView()!!.setData(reform!!)
    }

    override fun getReformUrlRequest() {
        getIView()!!.showLoading()
        UserConstants.getProjectId()
        addSubscription(
            getApiStores()!!.getReformPath(reform!!.id),
            object : ApiCallback<ReformPathModel>() {
                override fun onSuccess(model: ReformPathModel) {
                    // Only state 1 counts as success; data is read with !!, so a successful reply
                    // without data throws. For zgCode A12 the name becomes the fixed prefix
                    // followed by A12.pdf.
                    if (model.state == 1) {
                        reform!!.zgCode = model.data!!.zgCode
                        reform!!.path = model.data!!.path
                        val filName = "整改单" + reform!!.zgCode + ".pdf"
                        downloadReform(filName)
                    } else {
                        getIView()!!.toast(model.message)
                    }
                }

                override fun onFailure(msg: String) {
                    getIView()!!.toast(msg)
                }

                override fun onFinish() {
                    // Closes the spinner opened at the start of this request.
                    getIView()!!.hideLoading()
                }
            })
    }

    override fun openReform() {
        // TextUtils.isEmpty treats null and empty text alike, so a reform with either value
        // missing goes to the server first.
        if (!TextUtils.isEmpty(reform!!.zgCode)
            && !TextUtils.isEmpty(reform!!.path)
        ) {
            val filName = "整改单" + reform!!.zgCode + ".pdf"
            val fileReform = File(DownloadConstants.DOWNLOAD_LOCATION + filName)
            if (fileReform.exists()) {
                getIView()!!.openFile(fileReform.path)
            } else {
                downloadReform(filName)
            }

        } else {
            getReformUrlRequest()
        }
    }

    override fun downloadReform(fileExtName: String) {
        val file = File(DownloadConstants.DOWNLOAD_LOCATION + fileExtName)
        // An existing file is opened through the current activity rather than the view; otherwise
        // HttpDownload fetches reform.path into the download folder under the given name.
        if (file.exists()) {
            AppManager.getAppManager().currentActivity()
                    .startActivity(FileUtils.getOpenFileIntent(AppManager.getAppManager().currentActivity(), file.path))
        } else {
            val download = HttpDownload(AppManager.getAppManager().currentActivity())
            download.downloadNotice(reform!!.path, fileExtName, DownloadConstants.DOWNLOAD_LOCATION)
        }
    }
}
