/*
 * Downloads a URL into a local file with OkHttp and reports each outcome to a DownloadListener.
 * The target file is created first on the calling thread, and if that fails the listener gets
 * onFailure and no request is sent. The response body is copied in 2048-byte chunks, with percent
 * progress reported when the length is known, and then onFinish gets the absolute path. Callbacks
 * from the enqueued call run on OkHttp's callback thread, not the caller's.
 */
package com.fenritra.scenemanage.utils

import com.garlerix.libutils.common.FileUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class DownloadUtil {

    interface DownloadListener {
        fun onStart()
        fun onProgress(progress: Int)
        fun onFailure(errorInfo: String)
        fun onFinish(localPath: String)
    }

    /**
     * Built once per DownloadUtil in init, so every instance has its own client.
     */
    private var mOkHttpClient: OkHttpClient? = null

    init {
        if (mOkHttpClient == null) {
            mOkHttpClient = OkHttpClient()
        }
    }

    fun downLoadFile(fileUrl: String, destFileDir: String, downloadListener: DownloadListener) {
        // The path is used as the output file itself, not as a folder to put a file in.
        val file = File(destFileDir)
        if (!FileUtils.createOrExistsFile(file)) {
            downloadListener.onFailure("文件创建失败...")
            return
        }
        val request = Request.Builder().url(fileUrl).build()
        // enqueue is asynchronous, so downLoadFile returns before any network result arrives.
        mOkHttpClient!!.newCall(request).enqueue(object : Callback {
            override fun onFailure(
                call: Call,
                e: IOException
            ) {
                // Connection or timeout errors end up here; the exception itself is dropped and
                // only a fixed message is passed on.
                downloadListener.onFailure("文件下载失败...")
            }

            override fun onResponse(call: Call, response: Response) {
                // A non-2xx status closes the response and reports failure without touching the
                // file.
                if (!response.isSuccessful) {
                    response.close()
                    downloadListener.onFailure("文件下载失败...")
                    return
                }
                val buf = ByteArray(2048)
                var len = 0
                var fos: FileOutputStream? = null
                var `is`: InputStream? = null
                var isFail = false
                try {
                    // contentLength is -1 when the server sends no length, and the loop and
                    // progress checks below allow for that.
                    val total = response.body!!
                        .contentLength()
                    var current: Long = 0
                    `is` = response.body!!
                        .byteStream()
                    fos = FileOutputStream(file)
                    // Example: total 5000 read as 2048, 2048 and 904 bytes gives current 2048,
                    // 4096 and 5000, and progress 40, 81 and 100.
                    while ((total < 0 || current <= total) && (`is`.read(buf).also { len = it }) != -1) {
                        current += len.toLong()
                        fos.write(buf, 0, len)
                        // The total > 0 guard skips progress for unknown or zero lengths and
                        // avoids dividing by zero.
                        if (total > 0) downloadListener.onProgress(((100 * current / total).toInt()))
                    }
                    fos.flush()
                    downloadListener.onFinish(file.absolutePath)
                } catch (e: IOException) {
                    // A read or write IOException is only flagged here; the failure callback and
                    // stream closing happen in finally.
                    isFail = true
                } finally {
                    if (isFail) {
                        downloadListener.onFailure("文件下载失败...")
                    }
                    try {
                        `is`?.close()
                        if (isFail) {
                            fos?.close() ?: return
                        }
                    } catch (e: Exception) {
                    }
                    try {
                        fos?.close()
                    } catch (e: Exception) {
                    }
                }
            }
        })
    }
}
