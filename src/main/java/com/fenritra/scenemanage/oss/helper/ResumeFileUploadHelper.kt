/*
 * Uploads a local file to the bucket fixed at construction with the SDK's resumable upload.
 * asyncPutObjectFromLocalFile passes progress and completion to an IFileUploadCallBack and then
 * waits on the task. putObjectFromLocalFile runs the same upload synchronously and returns the
 * result, or null on failure. Both methods block the calling thread, and each call builds its own
 * request, so calls share nothing except the client and the bucket name.
 */
package com.fenritra.scenemanage.oss.helper

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.model.OSSResult
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest
import com.alibaba.sdk.android.oss.model.ResumableUploadResult
import com.fenritra.scenemanage.oss.callback.IFileUploadCallBack

class ResumeFileUploadHelper(private val mOss: OSS, private val mBucketName: String) {

    /**
     * objectName is the key inside the bucket and uploadFilePath is the local file to send.
     */
    fun asyncPutObjectFromLocalFile(objectName: String, uploadFilePath: String, listener: IFileUploadCallBack) {
        // 创建上传请求
        val resumableUploadRequest = ResumableUploadRequest(mBucketName, objectName, uploadFilePath)
        // 设置进度回调
        resumableUploadRequest.progressCallback =
            OSSProgressCallback<ResumableUploadRequest?> { request, currentSize, totalSize ->
                listener.onProgress(
                    request,
                    currentSize,
                    totalSize
                )
            }

        // The task is kept so the method can wait on it below, which makes this call blocking even
        // though the SDK call is asynchronous.
        val task = mOss.asyncResumableUpload(resumableUploadRequest, object :OSSCompletedCallback<ResumableUploadRequest,ResumableUploadResult>{
            override fun onSuccess(request: ResumableUploadRequest, result: ResumableUploadResult) {
                // The SDK's non-null request and result go straight to the listener, whose
                // parameters accept null.
                listener.onSuccess(request, result);
            }

            override fun onFailure(
                request: ResumableUploadRequest,
                clientExcepion: ClientException?,
                serviceException: ServiceException?
            ) {
                listener.onFailure(request, clientExcepion, serviceException);
                // The listener hears of the failure first; only the client-side exception is
                // printed here, and the service exception goes to the listener alone.
                clientExcepion?.printStackTrace()
            }

        })

        // 等待上传完成
        task.waitUntilFinished()

    }

    /**
     * Returns the SDK's ResumableUploadResult as an OSSResult; if either exception is thrown, the
     * stack trace is printed and null comes back instead.
     */
    fun putObjectFromLocalFile(objectName: String, uploadFilePath: String): OSSResult? {
        // 创建上传请求
        val resumableUploadRequest = ResumableUploadRequest(mBucketName, objectName, uploadFilePath)

        // ossClient.resumableUpload是阻塞操作，可以在子线程中运行。
        var put: OSSResult? = null
        try {
            put = mOss.resumableUpload(resumableUploadRequest)
        } catch (e: ClientException) {
            e.printStackTrace()
        } catch (e: ServiceException) {
            e.printStackTrace()
        }

        return put

    }

}
