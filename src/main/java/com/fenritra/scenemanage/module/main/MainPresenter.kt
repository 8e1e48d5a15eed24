/*
 * Holds the main screen's presenter logic: it creates local storage folders, fetches message flags
 * and keeps a downloaded viewer configuration archive current. The configuration request compares
 * the server version with the one saved in shared preferences, then downloads the zip, re-extracts
 * an existing copy, or does nothing. Extraction runs on a one-thread pool and reports back through
 * a Handler, which then updates the view.
 */
package com.fenritra.scenemanage.module.main

import android.content.Intent
import android.os.Handler
import android.os.Message
import com.google.common.util.concurrent.ThreadFactoryBuilder
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.base.presenter.ApiPresenter
import com.fenritra.scenemanage.http.ApiCallback
import com.fenritra.scenemanage.model.BrowseVersionModel
import com.fenritra.scenemanage.model.MessageStateModel
import com.fenritra.scenemanage.utils.HttpDownload
import com.fenritra.scenemanage.utils.ZipUtils
import com.fenritra.scenemanage.utils.constants.DownloadConstants
import com.garlerix.libutils.common.FileUtils
import com.garlerix.libutils.common.SPUtils
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class MainPresenter : ApiPresenter<MainContract.IMainView>(), MainContract.IMainPresenter, Handler.Callback {

    /**
     * Bound to the Looper of the thread that constructs the presenter, so handleMessage and its
     * view updates run on that thread.
     */
    private val handler = Handler(this)

    override fun initData(intent: Intent) {}

    /**
     * 初始化文件夹
     */
    override fun initDownloadDir() {
        // Each folder, with any missing parents, is created only if absent; the mkdirs results are
        // not checked.
        val file = File(DownloadConstants.ADD_PHOTO_LOCATION)
        if (!file.exists()) file.mkdirs()
        val file1 = File(DownloadConstants.PHOTO_LOCATION)
        if (!file1.exists()) file1.mkdirs()
        val file2 = File(DownloadConstants.DOWNLOAD_LOCATION)
        if (!file2.exists()) file2.mkdirs()
        val file3 = File(DownloadConstants.LOCAL_VIEWER_LOCATION)
        if (!file3.exists()) file3.mkdirs()
    }

    /**
     * 获取消息状态
     */
    override fun getMessageStatus() {
        addSubscription(
                apiStores!!.getMessageStatus("YOUR_API_KEY"),
                object : ApiCallback<MessageStateModel>() {
                    override fun onSuccess(model: MessageStateModel) {
                        if (model.state == 1) {
                            // Any one true flag marks news; for example dynamic false, notice true
                            // and announce false gives true, passed alongside the separate matter
                            // flag.
                            val news = model.data!!.dynamicState || model.data!!.noticeState || model.data!!.announceState
                            iView!!.setStatus(model.data!!.matterState, news, iView!!.getTabPosition())
                        } else {
                            iView!!.toast(model.message)
                        }
                    }

                    override fun onFailure(msg: String) {
                        iView!!.toast(msg)
                    }

                    override fun onFinish() {}
                })
    }

    /**
     * 获取浏览配置
     */
    override fun getBrowseConfigureRequest() {
        addSubscription(apiStores!!.getBrowseConfigure("YOUR_API_KEY"),
                object : ApiCallback<BrowseVersionModel>() {
                    override fun onSuccess(model: BrowseVersionModel) {
                        if (model.state == 1) {
                            // Defaults to 0 when nothing was saved, so on first launch any
                            // positive server version triggers a download.
                            val currentVersion = SPUtils[MyApplication.context, "browseVersion", 0] as Int //当前版本号
                            val newVersion = Integer.parseInt(model.data!!.version)//最新版本号
                            // Example: saved 2 and server "3" downloads; saved 3 and server "3"
                            // falls through to the local-file checks below.
                            if (newVersion > currentVersion) {
                                downLoadBrowse(model.data!!.url,newVersion)
                            } else {
                                val file = File(DownloadConstants.LOCAL_VIEWER_LOCATION + "ttekpm_api.zip")
                                val newFile = File(DownloadConstants.LOCAL_BROWSE_LOCATION)
                                // An archive of 1 MiB (1048576 bytes) or less is treated as
                                // missing or incomplete and is fetched again.
                                if (file.exists() && file.length()>1024 * 1024) {
                                    //文件大于1M
                                    val isLocalBrowse = SPUtils[MyApplication.context, "isLocalBrowse", false] as Boolean//是否解压操作
                                    // Re-extracts when the unpacked folder is gone or the last
                                    // extraction never set the flag; otherwise nothing happens.
                                    if (!newFile.exists() || !isLocalBrowse) {
                                        decompression(newVersion)
                                    }
                                } else {
                                    downLoadBrowse(model.data!!.url,newVersion)
                                }
                            }
                        } else {
                            iView!!.toast(model.message)
                        }
                    }

                    override fun onFailure(msg: String) {
                        iView!!.toast(msg)
                    }

                    override fun onFinish() {}
                })
    }

    /**
     * 下载配置压缩包
     */
    private fun downLoadBrowse(url: String, newVersion:Int) {
        // Only a successful download leads on to extraction; download errors are ignored.
        val download = HttpDownload(AppManager.appManager.currentActivity())
        download.setDownloadBack(object : HttpDownload.IDownloadBack {
            override fun onSuccess() {
                decompression(newVersion)
            }

            override fun onError() {}
        })
        download.downloadNotice(url, "ttekpm_api.zip", DownloadConstants.LOCAL_VIEWER_LOCATION)
    }

    /**
     * 解压配置压缩包
     */
    private fun decompression(newVersion:Int) {
        iView!!.toast("解压配置数据中，请稍等...")
        iView!!.showLoading()
        val namefactory = ThreadFactoryBuilder().setNameFormat("demo-pool-%d").build()
        // One thread with a queue of 1024 runs the single unzip task; shutdown below lets that
        // task finish before the thread ends.
        val executor = ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, LinkedBlockingQueue<Runnable>(1024), namefactory)
        executor.execute {
            var failed = false
            try {
                ZipUtils.UnZipFolder(DownloadConstants.LOCAL_VIEWER_LOCATION + "ttekpm_api.zip", DownloadConstants.LOCAL_VIEWER_LOCATION)
                // Saved only after the unzip returns, so a failed extraction keeps the old values
                // and the next check retries.
                SPUtils.put(MyApplication.context, "browseVersion", newVersion)
                SPUtils.put(MyApplication.context, "isLocalBrowse", true)
            } catch (e: Exception) {
                e.printStackTrace()
                failed = true
                // Removes partly extracted output so the folder check above sees it as absent.
                FileUtils.deleteDir(File(DownloadConstants.LOCAL_BROWSE_LOCATION))
            } finally {
                // Posted whether the unzip succeeds or throws: what 0 means success and 1 means
                // failure.
                val message = Message.obtain()
                message.what = if (failed) 1 else 0
                handler.sendMessage(message)
            }
        }
        executor.shutdown()
    }

    /**
     * Drops the result when the view is gone; returning false also lets the Handler's own
     * handleMessage run.
     */
    override fun handleMessage(message: Message): Boolean {
        if (iView == null)return false
        if (message.what == 0) {
            iView!!.toast("解压完成！")
            iView!!.hideLoading()
        } else if (message.what == 1) {
            iView!!.toast("解压失败！")
            iView!!.hideLoading()
        }
        return false
    }
}
