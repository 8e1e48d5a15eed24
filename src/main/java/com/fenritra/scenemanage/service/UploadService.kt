/*
 * Uploads a list of attachments carried in the start intent to an object storage bucket, records
 * each resulting CDN address on its attachment, and passes the list as JSON to publishRequest.
 * onStartCommand goes straight to publishRequest when there are no files and otherwise takes the
 * upload path. uploadOssRequest builds an RxJava chain that uploads on the io scheduler and
 * updates the notification on the main thread. The notification builder and manager are created in
 * onCreate and reused for every progress update under one id.
 */
package com.fenritra.scenemanage.service

import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.alibaba.sdk.android.oss.model.ResumableUploadResult
import com.google.gson.Gson
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.model.Appendix
import com.fenritra.scenemanage.model.Data
import com.fenritra.scenemanage.oss.OssClientConstant
import com.fenritra.scenemanage.oss.bean.OssTokenBean
import com.fenritra.scenemanage.oss.helper.OssClientHelper
import com.fenritra.scenemanage.oss.helper.OssFileUrlHelper
import com.fenritra.scenemanage.oss.helper.ResumeFileUploadHelper
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class UploadService : Service() {

    private lateinit var mBuilder: NotificationCompat.Builder
    private lateinit var mNotificationManager: NotificationManager
    private val notifyId = 1

    companion object {
        val TAG = "UploadService"
    }

    override fun onCreate() {
        super.onCreate()
        // 创建通知管理器
        mNotificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // 创建通知消息的Builder对象
        mBuilder = NotificationCompat.Builder(
            this,
            "remind"
        )
        mBuilder.setContentTitle("文件上传")
            .setContentText("上传中，请稍等")
            .setSmallIcon(R.mipmap.ic_launcher)
        //通知栏显示当前进度
        mBuilder.setProgress(
            100,
            0,
            false
        )
        mNotificationManager.notify(notifyId, mBuilder.build())
    }

    override fun onStartCommand(
        intent: Intent,
        flags: Int,
        startId: Int
    ): Int {
        // A missing extra makes this cast throw before anything is uploaded. An empty list skips
        // uploading and publishes with an empty string.
        val fileList = intent.getSerializableExtra("fileList") as List<*>
        if (fileList.isEmpty()) {
            publishRequest(intent, "")
        } else {
            uploadOssRequest(intent)
        }
        // Not sticky: the files to upload come in the intent, which a restart after a kill lacks
        return START_NOT_STICKY
    }

    /**
     * oss上传
     */
    fun uploadOssRequest(intent: Intent) {
        // Reads the same extra again, now as attachments, along with the token used to build the
        // storage client. The cast is unchecked, so elements of another type fail only when they
        // are used inside map.
        val list = intent.getSerializableExtra("fileList") as List<Appendix>
        val ossTokenBean = intent.getSerializableExtra("ossTokenBean") as OssTokenBean
        val ossClient = OssClientHelper().getOssClient(MyApplication.context, ossTokenBean)

        // Attachments are uploaded one after another on the io thread, each using its filePath and
        // path values.
        Observable.fromIterable(list)
            .map { appendix ->
                val objectKey = ResumeFileUploadHelper(
                    ossClient,
                    OssClientConstant.buketName
                )
                    .putObjectFromLocalFile(appendix.filePath, appendix.path)
                objectKey
            }
            .map {
                // Starts with an empty name and path, so a null client still emits an item. That
                // item then matches no attachment by name unless one has an empty fileName.
                val data = Data()
                data.name = ""
                data.filePath = ""
                ossClient?.let { ossClientInstance ->
                    val response = it as ResumableUploadResult
                    val cdnFilePath = OssFileUrlHelper.getFileCDNPath(
                        ossClientInstance,
                        OssClientConstant.buketName,
                        response.objectKey
                    )
                    // The name is the last segment of the object key, for example "a/b/report.pdf"
                    // gives "report.pdf". It is later compared against each attachment's fileName.
                    data.name = response.objectKey.split("/").last()
                    data.filePath = cdnFilePath
                    data
                } ?: data
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
//                Handle onNext
                for (index in 0 until list.size) {
                    if (it.name == list[index].fileName) {
                        list[index].fileUrl = it.filePath
                        // Progress is the matched index as a share of the list size; with four
                        // files, indices 0 to 3 give 0, 25, 50 and 75.
                        var progress = if (index != 0) index * 100 / list.size else 0
                        mBuilder.setProgress(100, progress, false)
                        mNotificationManager.notify(notifyId, mBuilder.build())
                        // Publishing happens when the last attachment is matched, and the JSON
                        // carries whatever fileUrl values have been filled in by then.
                        if (index == list.size - 1) {
                            val gson = Gson()
                            val jsonList = gson.toJson(list)
                            publishRequest(intent, jsonList)
                        }
                        break
                    }
                }
            }
    }

    fun publishRequest(intent: Intent, appendix: String) {

    }


    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

}
