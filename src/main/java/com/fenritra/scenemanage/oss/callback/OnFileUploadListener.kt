/*
 * Listener for single put uploads, typed to PutObjectRequest and PutObjectResult; every parameter
 * except the two sizes is nullable, and a failure carries a client-side or a service-side
 * exception.
 */
package com.fenritra.scenemanage.oss.callback

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult

interface OnFileUploadListener {

    fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?)

    fun onFailure(request: PutObjectRequest?, clientException: ClientException?, serviceException: ServiceException?)

    fun onProgress(request: PutObjectRequest?, currentSize: Long, totalSize: Long)

}
