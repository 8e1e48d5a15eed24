/*
 * Uploads appendix files to OSS in three chained steps: fetch a token, build a client from it on
 * an IO thread, then upload each file and record its CDN URL on the matching appendix. The
 * appendix list is updated in place and sent to the view as JSON. An empty list skips all this and
 * reports an empty string. Any failure goes through uploadFailed, which offers the draft dialog.
 */
package com.fenritra.scenemanage.module.common

import android.content.Intent
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.model.OSSResult
import com.alibaba.sdk.android.oss.model.ResumableUploadResult
import com.google.gson.Gson
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.base.presenter.ApiPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.Appendix
import com.fenritra.scenemanage.model.Data
import com.fenritra.scenemanage.oss.OssClientConstant
import com.fenritra.scenemanage.oss.bean.OssBean
import com.fenritra.scenemanage.oss.bean.OssTokenBean
import com.fenritra.scenemanage.oss.helper.OssClientHelper
import com.fenritra.scenemanage.oss.helper.OssFileUrlHelper
import com.fenritra.scenemanage.oss.helper.ResumeFileUploadHelper
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

/**
 * 上传文件类
 */
class UploadFilePresenter : ApiPresenter<UploadFileContract.IUploadFileView>(), UploadFileContract.IUploadFilePresenter{
    override fun initData(intent: Intent) {

    }


    override fun getOssIdRequest(appendixList: List<Appendix>) {
        // With no files there is no network call and no loading state; the view gets an empty
        // string at once.
        if (appendixList.isEmpty()) {
            iView!!.setAppendixList("")
            return
        }
        iView!!.showLoading()
        addSubscription(apiStores!!.getOSSId("YOUR_API_TOKEN"), object : ApiCallback<OssBean>() {
            override fun onSuccess(model: OssBean) {
                val results = model.results!!
                if (results.statusCode == OssClientConstant.SUCCESS_STATUS_CODE) {
                    getOssRequest(appendixList, results)
                } else {
                    uploadFailed("服务器出错...")
                }
            }

            override fun onFailure(msg: String) {
                uploadFailed(msg)
            }

            override fun onFinish() {
            }
        })
    }

    override fun getOssRequest(appendixList: List<Appendix>, ossTokenBean: OssTokenBean) {
        if (appendixList.isEmpty()) {
            iView!!.hideLoading()
            iView!!.setAppendixList("")
            return
        }
        // The client is built on an IO thread, and the upload chain is then started on the main
        // thread with that client.
        Observable
            .create(ObservableOnSubscribe<OSS> { emitter ->
                emitter.onNext(OssClientHelper().getOssClient(MyApplication.context, ossTokenBean))
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { oss -> uploadFileRequest(appendixList, oss) }
    }


    override fun uploadFileRequest(appendixList: List<Appendix>, oss: OSS) {
        var matched = 0
        // Files upload one after another on a single IO thread, so results reach the subscriber in
        // list order, which the matching below relies on.
        Observable.fromIterable(appendixList)
            .map { appendix ->
                ResumeFileUploadHelper(oss, OssClientConstant.buketName)
                    .putObjectFromLocalFile(appendix.filePath, appendix.path)
            }
            .map(object : Function<OSSResult?, Data> {
                override fun apply(ossResult: OSSResult?): Data {
                    val data = Data()
                    data.name = ""
                    data.filePath = ""
                    if (oss == null) {
                        return data
                    }
                    val resumableUploadResult = ossResult as ResumableUploadResult
                    val objectKey = resumableUploadResult.objectKey
                    val filePath = OssFileUrlHelper.getFileCDNPath(oss, OssClientConstant.buketName, objectKey)
                    // The name is the last segment of the object key, so "docs/a/report.pdf" gives
                    // "report.pdf"; it is compared with appendix.fileName below.
                    data.name = objectKey.split("/")[objectKey.split("/").size - 1]
                    data.filePath = filePath
                    return data
                }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Match the uploaded file back to its appendix; report the list once the last one is done
                var count: Int = 0
                // Appendices already matched are skipped, so duplicate names are matched in upload
                // order.
                for (appendix in appendixList) {
                    // Example with names a, b, a: the first a matches index 0 and sets matched to
                    // 1, and b matches index 1. The second a skips 0 and 1 and matches index 2,
                    // which is the last index, so the JSON is sent.
                    if (count >= matched && appendix.fileName == it.name) {
                        appendixList[count].fileUrl = it.filePath
                        // The list is reported only when a match lands on the last index; a result
                        // that matches nothing leaves matched unchanged.
                        if (count == appendixList.size - 1) {
                            iView!!.setAppendixList(Gson().toJson(appendixList))
                        }
                        matched = count + 1
                        break
                    }
                    count++
                }
            }, {
                // An exception from any upload or from the key parsing ends the whole stream, so
                // the remaining files are not uploaded.
                uploadFailed("服务器出错...")
            })

    }

    /**
     * Shows a toast, clears the loading state, then asks the view for the draft dialog with false
     * as isBack.
     */
    private fun uploadFailed(msg: String) {
        iView!!.toast(msg)
        iView!!.hideLoading()
        iView!!.selectDraftDialog(false)
    }

}
