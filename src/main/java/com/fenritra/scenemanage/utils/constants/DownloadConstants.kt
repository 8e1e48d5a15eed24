/*
 * Gathers the server download addresses and the on-device storage paths. The three URLs are var,
 * so they can be reassigned at runtime. The paths are computed once, when the object is first
 * accessed, and that first access reads MyApplication.context, so the context must be set by then.
 */
package com.fenritra.scenemanage.utils.constants

import android.os.Environment

import com.fenritra.scenemanage.app.MyApplication

/**
 * 下载常量类
 */
object DownloadConstants {
    var API_SERVER_URL = "http://server.example/cpmi-api/"
    var APP_URL = "http://server.example:8088/file/app/漫拓云工程_微现场.apk"
    var MODEL_URL = "http://oss.models.example/gcdata/"     //模型压缩包的下载地址(后接 <url>.zip)
    const val APP_NAME = "漫拓云工程_微现场.apk"      //下载之后apk的名称(名称包含微现场)
    const val FILE_PROVIDER = "com.fenritra.scene.fileprovider"

    val APP_PATH = MyApplication.context.getExternalFilesDir("apk").toString() + "/"    //下载到app时放置apk的路径

    //照片相关
    val ADD_PHOTO_LOCATION = MyApplication.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString()    //增加照片类型存放的位置
    /**
     * This and the two paths below are built on the shared external storage root, not on the
     * app-specific directories returned by getExternalFilesDir.
     */
    val PHOTO_LOCATION = Environment.getExternalStorageDirectory().toString() + "/Pictures/TTekPM/"                 //下载/拍摄到手机的图片在手机上的存放路径

    //文件相关
    val DOWNLOAD_LOCATION = Environment.getExternalStorageDirectory().toString() + "/Download/TTekPM/"               //下载的文件存放路径

    //视频相关
    val LOCAL_VIDEO_LOCATION = Environment.getExternalStorageDirectory().toString() + "/Movies/TTekPM/"     //下载到本地的视频缓存目录

    //手机端压缩包解压后，存放的路径
    val LOCAL_VIEWER_LOCATION = MyApplication.context.getExternalFilesDir("web").toString() + "/"    //本地文件下载路径
    /**
     * LOCAL_VIEWER_LOCATION already ends in "/", so this resolves to <web dir>/ttekpm_api/.
     */
    val LOCAL_BROWSE_LOCATION = LOCAL_VIEWER_LOCATION + "ttekpm_api/"                   //放置所有文件路径，用于下载和浏览文件
    val LOCAL_MODEL_LOCATION = LOCAL_VIEWER_LOCATION + "gcdata/"                        //放置模型文件路径
}
