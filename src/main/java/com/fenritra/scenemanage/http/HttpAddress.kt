/*
 * Selects one of three server environments by an integer code. initAddress first writes the API
 * base URL and app download URL into DownloadConstants, then lets initConstant write the OSS
 * bucket name and endpoint into OssClientConstant, and finally calls
 * MyApplication.pointAtLocalServer(). Both constant holders are shared global state, so the choice
 * affects every later reader of those fields.
 */
package com.fenritra.scenemanage.http

import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.oss.OssClientConstant
import com.fenritra.scenemanage.utils.constants.DownloadConstants

/**
 * 基础地址切换
 */
object HttpAddress {

    //切换本地基础地址
    const val ADDRESS_LOCAL = 0
    //切换公司基础地址
    const val ADDRESS_COMPANY = 1
    //切换云服务器地址
    const val ADDRESS_CLOUD = 2

    /**
     * A code other than 0, 1 or 2 matches no branch, so every constant keeps its previous value,
     * yet pointAtLocalServer still runs.
     */
    fun initAddress(addressType: Int){
        when (addressType) {
            ADDRESS_LOCAL -> {
                DownloadConstants.API_SERVER_URL = "http://203.0.113.10/cpmi-api-test/"
                DownloadConstants.APP_URL = "http://cloud.example:8088/file/app/scene_app(内测版).apk"
            }
            ADDRESS_COMPANY -> {
                DownloadConstants.API_SERVER_URL = "http://company.example:9090/cpmi-api/"
                DownloadConstants.APP_URL = "http://cloud.example:8088/file/app/scene_app(内测版).apk"
            }
            ADDRESS_CLOUD -> {
                DownloadConstants.API_SERVER_URL = "http://cloud.example/cpmi-api/"
                DownloadConstants.APP_URL = "http://cloud.example:8088/file/app/scene_app.apk"
            }
        }
        initConstant(addressType)
        // Runs only after both the URL constants and the OSS constants have been written.
        MyApplication.pointAtLocalServer()
    }

    //本地地址沿用线上OSS配置
    private fun initConstant(addressType: Int){
        // Local and cloud share the same bucket and endpoint, while company switches both to its
        // dev pair, so the URL and OSS settings must be changed together.
        when (addressType) {
            ADDRESS_LOCAL -> {
                OssClientConstant.buketName = "scenebucket"
                OssClientConstant.endPoint = "http://oss.cloud.example"
            }
            ADDRESS_COMPANY -> {
                OssClientConstant.buketName = "scenebucket-dev"
                OssClientConstant.endPoint = "http://devoss.cloud.example"
            }
            ADDRESS_CLOUD -> {
                OssClientConstant.buketName = "scenebucket"
                OssClientConstant.endPoint = "http://oss.cloud.example"
            }
        }
    }
}
