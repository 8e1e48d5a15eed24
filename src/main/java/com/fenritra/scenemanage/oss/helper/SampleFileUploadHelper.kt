/*
 * Uploads a local file to the bucket fixed at construction as a single put request, without
 * resumable parts. asyncPutObjectFromLocalFile routes progress and completion to an
 * IFileUploadCallBack and then waits on the task. putObjectFromLocalFile does the same put
 * synchronously and returns the result or null. Both block the calling thread, and each call
 * builds its own PutObjectRequest, so uploads share only the client and the bucket name.
 */
package com.fenritra.scenemanage.oss.helper

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.model.OSSResult
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.fenritra.scenemanage.oss.callback.IFileUploadCallBack

class SampleFileUploadHelper(private val mOss: OSS, private val mBucketName: String) {


    fun asyncPutObjectFromLocalFile(objectName: String, uploadFilePath: String, listener: IFileUploadCallBack) {
        // 创建上传请求
        val put = PutObjectRequest(mBucketName, objectName, uploadFilePath)
        // 设置进度回调
        put.progressCallback = OSSProgressCallback { request, currentSize, totalSize ->
            listener.onProgress(request, currentSize, totalSize)
        }

        // The task is kept only so the method can wait on it below.
        val task = mOss.asyncPutObject(put, object :
            OSSCompletedCallback<PutObjectRequest, PutObjectResult> {

            override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {
                listener.onSuccess(request, result)
            }

            override fun onFailure(
                request: PutObjectRequest,
                clientExcepion: ClientException?,
                serviceException: ServiceException?
            ) {
                listener.onFailure(request, clientExcepion, serviceException)
                // The listener hears of the failure first; only the client-side exception is
                // printed, and the service exception goes to the listener alone.
                clientExcepion?.printStackTrace()

            }
        })

        // 等待上传完成
        task.waitUntilFinished()

    }

    /**
     * Returns the PutObjectResult as an OSSResult, or null when the put throws.
     */
    fun putObjectFromLocalFile(objectName: String, uploadFilePath: String): OSSResult? {
        // 创建上传请求
        val put = PutObjectRequest(mBucketName, objectName, uploadFilePath)

        // ossClient.putObject是阻塞操作，可以在子线程中运行。
        var result: PutObjectResult? = null
        try {
            // If either a ClientException or a ServiceException is thrown, result stays null, so a
            // null return stands for any failed upload.
            result = mOss.putObject(put)
        } catch (e: ClientException) {
            e.printStackTrace()
        } catch (e: ServiceException) {

        }

        return result
    }

}
