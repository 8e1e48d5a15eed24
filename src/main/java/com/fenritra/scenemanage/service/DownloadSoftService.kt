/*
 * Downloads an application package in the background while showing progress in a notification,
 * then hands the saved file to an installer helper. onCreate posts a notification with an empty 0
 * to 100 bar. onHandleIntent runs the download on the IntentService worker thread. The listener
 * callbacks then update or cancel that same notification. The builder and manager fields are
 * shared between creation and the callbacks, and the service lifecycle runs onCreate before any
 * intent is handled.
 */
package com.fenritra.scenemanage.service

import android.app.IntentService
import android.app.NotificationManager
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.utils.DownloadUtil
import com.fenritra.scenemanage.utils.constants.DownloadConstants
import com.garlerix.libutils.authority.InstallApkUtils

class DownloadSoftService : IntentService("DownloadSoft") {
    private lateinit var mBuilder: NotificationCompat.Builder
    private lateinit var mNotificationManager: NotificationManager
    private var startId = 0
    private val savePath = DownloadConstants.APP_PATH
    /**
     * Single id shared by every notify and cancel call, so each update replaces the same
     * notification instead of adding a new one.
     */
    private val notifyId = 1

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
        mBuilder.setContentTitle("软件更新")
            .setContentText("下载中，请稍等")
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
        this.startId = startId
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        super.onDestroy()
    }


    override fun onBind(intent: Intent): IBinder? {
        // TODO: Return the communication channel to the service.
        return null
    }

    /**
     * The intent's contents are not read, so each start downloads the same fixed URL to the same
     * file name under the save directory.
     */
    override fun onHandleIntent(intent: Intent?) {
        val downloadUtil = DownloadUtil()
        downloadUtil.downLoadFile(
            DownloadConstants.APP_URL,
            "${savePath}示例应用_现场版.apk",
            object : DownloadUtil.DownloadListener {
                override fun onStart() {

                }

                override fun onProgress(progress: Int) {
                    // Updates only on multiples of five, limiting how often the notification is
                    // rebuilt; for example 37 is skipped while 40 posts "下载中 40%".
                    if (progress % 5 == 0) {
                        mBuilder.setProgress(100, progress, false)
                            .setContentText("下载中 $progress%")
                        mNotificationManager.notify(notifyId, mBuilder.build())
                    }
                }

                override fun onFinish(localPath: String) {

                    // Setting max and progress to 0 removes the bar. The completed notice is then
                    // cancelled at once under the same id, so no notification remains once the
                    // installer is invoked.
                    mBuilder.setProgress(0, 0, false)
                        .setContentText("下载完成")
                    mNotificationManager.notify(notifyId, mBuilder.build())
                    mNotificationManager.cancel(notifyId)
                    // The installer gets the current activity from the app manager, a file
                    // provider authority and the path the download was written to, which has to
                    // stay in step with the target path given above.
                    val authorityUtils = InstallApkUtils(
                        AppManager.getAppManager().currentActivity(),
                        "com.fenritra.scene.fileprovider",
                        "${DownloadConstants.APP_PATH}示例应用_现场版.apk"
                    )
                    authorityUtils.initAuthority()
                }

                override fun onFailure(errorInfo: String) {
                    // On failure the notification is removed and the error text is not shown.
                    mNotificationManager.cancel(notifyId)
                }
            }
        )
    }
}
