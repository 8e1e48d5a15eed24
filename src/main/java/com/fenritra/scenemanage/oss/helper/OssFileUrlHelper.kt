/*
 * Turns a bucket and object name into a public object URL through an OSS client, and gives an
 * empty string when there is no client or no URL.
 */
package com.fenritra.scenemanage.oss.helper

import com.alibaba.sdk.android.oss.OSS

object OssFileUrlHelper {

    // 获取公共制度权限文件访问链接,不限制有效期
    fun getOssFileUrl(client: OSS, bucketName: String, objectName: String): String? {
        var url: String? = null

        try {
            // presignPublicObjectURL builds a URL with no signature or expiry; any exception is
            // printed and url stays null.
            url = client.presignPublicObjectURL(bucketName, objectName)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return url
    }

    fun getFileCDNPath(client: OSS?, bucketName: String, objectName: String): String {
        val cdnPath = ""
        if (client == null) {
            return cdnPath
        }
        val fileObjUrl = getOssFileUrl(client, bucketName, objectName)
        return fileObjUrl ?: cdnPath
    }
}
