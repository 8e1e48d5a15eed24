/*
 * Listener for resumable uploads, typed to ResumableUploadRequest and ResumableUploadResult; on
 * failure either exception may be null, and progress gives bytes sent so far against the total.
 */
package com.fenritra.scenemanage.oss.callback

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest
import com.alibaba.sdk.android.oss.model.ResumableUploadResult

interface OnFileResumeUploadListener {

    fun onSuccess(request: ResumableUploadRequest?, result: ResumableUploadResult?)

    fun onFailure(request: ResumableUploadRequest?, clientException: ClientException?, serviceException: ServiceException?)

    fun onProgress(request: ResumableUploadRequest?, currentSize: Long, totalSize: Long)

}
