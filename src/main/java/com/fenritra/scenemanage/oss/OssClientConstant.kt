/*
 * Holds the OSS endpoint and bucket settings; endPoint and buketName are mutable and start at the
 * cloud values, with dev values kept beside them.
 */
package com.fenritra.scenemanage.oss

object OssClientConstant {
    // 端点地址
    const val END_POINT_DEV = "https://devoss.cloudstore.example"
    const val END_POINT_CLOUD = "https://oss.cloudstore.example"
    const val BUKET_NAME_DEV: String = "ttekpm-dev"
    const val BUKET_NAME_CLOUD: String = "ttekpm"

    /**
     * OssClientHelper reads this only when it builds a client, so a change affects later clients
     * only.
     */
    var endPoint = END_POINT_CLOUD

    // 存储空间
    var buketName = BUKET_NAME_CLOUD

    // 请求成功响应码
    const val SUCCESS_STATUS_CODE = "200"

}
