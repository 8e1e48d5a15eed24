/*
 * Downloads files and images through DownloadUtil, showing a confirmation prompt and a progress
 * dialog, then opens the saved file or reports the result. downloadNotice asks before downloading,
 * with a different warning on mobile data, and calls downLoadFile on confirm. downLoadFile records
 * the target path, installs a default callback if none is set, and hands off to downloadRequest.
 * downloadRequest shows the progress dialog and posts each listener event onto the UI thread of
 * the activity that AppManager reports as current. downloadImage saves a picture under a
 * timestamped name without a dialog, and both download paths escape only the last URL segment
 * through encodeUrl.
 */
package com.fenritra.scenemanage.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.utils.constants.DownloadConstants
import com.garlerix.libutils.common.DateUtils
import com.garlerix.libutils.common.FileUtils
import com.garlerix.libutils.common.MyToast
import com.garlerix.libutils.common.NetUtils
import com.garlerix.libview.dialog.MyDialog

class HttpDownload(val context: Context) {
    /**
     * Receives the outcome of downloadRequest, which dereferences it with !!, so it must be set
     * through setDownloadBack or downLoadFile before a download made through downloadRequest
     * finishes.
     */
    private var downloadBack: IDownloadBack? = null
    // The file that the last downLoadFile call saves, which the default callback opens
    private var filePath = ""

    /**
     * 下载并打开文件
     * @param url
     * @param name
     * @param savePath
     */
    fun downLoadFile(url: String, name: String, savePath: String) {
        // A callback set earlier through setDownloadBack takes precedence over this default. The
        // default is installed only once and opens the file of the latest call.
        filePath = savePath + name
        // Because the default callback reads the filePath field rather than a captured value, a
        // later call redirects which file it opens.
        if (downloadBack == null) {
            setDownloadBack(object : IDownloadBack {
                override fun onSuccess() {
                    openFile(context, filePath)
                }

                override fun onError() {
                    MyToast.showToast(context, "下载失败")
                }
            })
        }
        downloadRequest(url, name, savePath)
    }

    /**
     * 打开文件
     * @param context
     * @param filePath
     */
    fun openFile(context: Context, filePath: String) {
        // FileUtils chooses the intent for the path, and startActivity launches whichever app
        // handles it.
        val intent = FileUtils.getOpenFileIntent(context, filePath)
        context.startActivity(intent)
    }

    /**
     * 文件下载操作
     * @param fileUrl
     * @param fileName
     * @param savePath
     */
    fun downloadRequest(fileUrl: String, fileName: String, savePath: String) {
        // The progress text and bar found here are captured by the listener below and updated as
        // progress events arrive.
        val buidler = AlertDialog.Builder(context)
        val inflater = LayoutInflater.from(context)
        val downloadDialog = inflater.inflate(R.layout.layout_download_progress, null)
        val titleTv = downloadDialog.findViewById<TextView>(R.id.title_tv)
        val tvContent = downloadDialog.findViewById<TextView>(R.id.progress_tv)
        val progressBar = downloadDialog.findViewById<ProgressBar>(R.id.update_progress)
        val cancel = downloadDialog.findViewById<Button>(R.id.cancel_bt)
        titleTv.setText("文件下载")
        cancel.setOnClickListener { }
        buidler.setView(downloadDialog)
        val downloadDialogIst = buidler.create()
        // Touches outside the dialog do not dismiss it, and onFinish and onFailure both dismiss
        // it.
        downloadDialogIst.setCanceledOnTouchOutside(false)
        downloadDialogIst.show()
        // The target is savePath and fileName joined with no separator, so savePath must end in
        // one: "/sdcard/doc/" and "a.pdf" give "/sdcard/doc/a.pdf".
        DownloadUtil().downLoadFile(encodeUrl(fileUrl), savePath + fileName, object : DownloadUtil.DownloadListener {
            override fun onStart() {}
            override fun onProgress(progress: Int) {
                // Listener events may arrive off the main thread, so view updates are posted to
                // the current activity's UI thread, and progress is shown as a percentage.
                val activity: Activity = AppManager.appManager.currentActivity()
                activity.runOnUiThread {
                    tvContent.text = "下载中 $progress%"
                    progressBar.progress = progress
                }
            }

            override fun onFinish(localPath: String) {
                val activity: Activity = AppManager.appManager.currentActivity()
                activity.runOnUiThread {
                    //下载成功后一定要关闭弹窗，否则就是内存泄漏
                    downloadDialogIst.dismiss()
                    // The dialog is dismissed before the callback runs, so the file opens with no
                    // dialog left on screen.
                    downloadBack!!.onSuccess()
                    MyToast.showToast(context, "下载成功!")
                }
            }

            override fun onFailure(errorInfo: String) {
                val activity: Activity = AppManager.appManager.currentActivity()
                activity.runOnUiThread {
                    downloadDialogIst.dismiss()
                    downloadBack!!.onError()
                    MyToast.showToast(context, errorInfo)
                }
            }
        })
    }

    /**
     * 文件下载提示
     * @param fileUrl
     * @param fileName
     * @param savePath
     */
    fun downloadNotice(fileUrl: String, fileName: String, savePath: String) {
        val dialog = MyDialog(context)
        dialog.setTitle("文件下载")
        // The wording depends on whether NetUtils reports a mobile data connection, and both
        // choices lead to the same confirm and cancel handling.
        if (NetUtils.isMobile(context)) {
            dialog.setContent("现在处于数据网络，是否继续下载?")
        } else {
            dialog.setContent("该文件需要下载，是否继续?")
        }
        dialog.setIMyDialogBack(object : MyDialog.IMyDialogBack {
            override fun sure() {
                downLoadFile(fileUrl, fileName, savePath) //执行下载操作
            }

            override fun cancel() {
                // Cancelling reports onError only when a callback exists, and the default one is
                // installed only by downLoadFile, so a cancel before any download with no
                // setDownloadBack call reports nothing.
                if (downloadBack != null) {
                    downloadBack!!.onError()
                }
            }
        })
        dialog.show()
    }

    /**
     * 下载图片并保存
     * @param fileUrl
     */
    fun downloadImage(fileUrl: String) {
        val savePath = DownloadConstants.PHOTO_LOCATION
        // The name comes from DateUtils.getDateTime() plus ".jpg", joined directly onto
        // PHOTO_LOCATION.
        val fileName = DateUtils.getDateTime() + ".jpg"
        DownloadUtil().downLoadFile(encodeUrl(fileUrl), savePath + fileName, object : DownloadUtil.DownloadListener {
            override fun onStart() {}
            override fun onProgress(progress: Int) {}
            override fun onFinish(localPath: String) {
                val activity: Activity = AppManager.appManager.currentActivity()
                activity.runOnUiThread {
                    MyToast.showToast(context, "下载成功! $savePath$fileName")
                    //通知图库图片更新了
                    context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$localPath")))
                }
            }

            override fun onFailure(errorInfo: String) {
                val activity: Activity = AppManager.appManager.currentActivity()
                activity.runOnUiThread { MyToast.showToast(context, errorInfo) }
            }
        })
    }

    private fun encodeUrl(url: String): String {
        val contentArr = url.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        var last = contentArr[contentArr.size - 1]
        //进行URL相关特定字符转义
        if (last.contains("%")) {
            // "%" is escaped before the other characters, so the "%" in the escapes added below is
            // not escaped again; "a b%.pdf" becomes "a%20b%25.pdf".
            last = last.replace("%", "%25")
        }
        if (last.contains("+")) {
            last = last.replace("+", "%2B")
        }
        if (last.contains(" ")) {
            last = last.replace(" ", "%20")
        }
        if (last.contains("/")) {
            last = last.replace("/", "%2F")
        }
        if (last.contains("?")) {
            last = last.replace("?", "%3F")
        }
        if (last.contains("#")) {
            last = last.replace("#", "%23")
        }
        if (last.contains("&")) {
            last = last.replace("&", "%26")
        }
        if (last.contains("=")) {
            last = last.replace("=", "%3D")
        }
        val encodeUrl = StringBuilder()
        for (i in 0 until contentArr.size - 1) {
            encodeUrl.append(contentArr[i]).append("/")
        }
        encodeUrl.append(last)
        return encodeUrl.toString()
    }

    interface IDownloadBack {
        fun onSuccess()
        fun onError()
    }

    /**
     * Replaces any earlier callback, including the default installed by downLoadFile.
     */
    fun setDownloadBack(iDownloadBack: IDownloadBack) {
        downloadBack = iDownloadBack
    }
}
