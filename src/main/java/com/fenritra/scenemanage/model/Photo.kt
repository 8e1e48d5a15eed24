package com.fenritra.scenemanage.model

import java.io.Serializable

/**
 * 项目照片
 */
class Photo : Base(), Serializable {
    /**
     * id
     */
    var id: String = ""

    /**
     * 照片名
     */
    var photoName: String = ""

    /**
     * 拍摄位置
     */
    var position: String = ""

    /**
     * 照片类型
     */
    var type: String = "networkPhoto"

    /**
     * 原始图路径
     */
    var photoPath: String = ""

    /**
     * 原始图本地路径
     */
    var localPath: String = ""

    /**
     * 缩略图路径
     */
    var copyPath: String = ""

    /**
     * 笔刷路径
     */
    var brushesPath: String = ""

    /**
     * 照片描述
     */
    var describe: String = ""
}
