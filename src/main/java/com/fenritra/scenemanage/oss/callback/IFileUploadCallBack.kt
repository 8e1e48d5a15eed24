/*
 * Shared callback for both upload helpers, typed to the base OSSRequest and OSSResult so put and
 * resumable uploads report through one interface.
 */
package com.fenritra.scenemanage.oss.callback

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.model.OSSRequest
import com.alibaba.sdk.android.oss.model.OSSResult

interface IFileUploadCallBack {

    fun onSuccess(request: OSSRequest?, result: OSSResult?)

    fun onFailure(request: OSSRequest?, clientException: ClientException?, serviceException: ServiceException?)

    fun onProgress(request: OSSRequest?, currentSize: Long, totalSize: Long)

}
