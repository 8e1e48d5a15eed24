/*
 * Serializable camera entry pairing an optional videogo EZDeviceInfo with string identifiers,
 * token, names and credentials that default to empty.
 */
package com.fenritra.scenemanage.model

import com.videogo.openapi.bean.EZDeviceInfo

import java.io.Serializable

class ProjectCamera : Base(), Serializable {
    var ezDeviceInfo: EZDeviceInfo? = null
    /** 项目摄像头唯一标识 */
    var cameraNo = ""
    /** token */
    var accessToken = ""
    /** 名称 */
    var deviceName = ""
    /** 名称 */
    var cameraName = ""
    var secret = ""
    var appKey = ""
    var deviceSerial = ""
}
