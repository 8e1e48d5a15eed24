package com.fenritra.scenemanage.model

import java.io.Serializable

/**
 * @ClassName: Data
 */
class Data : Serializable, Comparable<Data> {
    /**
     * Sorts by plain string order of time, so it is chronological only when every time string has
     * the same fixed-width layout; empty times sort first.
     */
    override fun compareTo(data: Data): Int {
        return this.time.compareTo(data.time)
    }

    var dataId = ""
    var higher = ""//是否有下级
    var parentId = ""
    var name = ""
    var time = ""
    var size = ""
    var docNum = ""//文档数量
    var type = ""//0文件 1文件夹
    var dataPath = ""//文档的路径
    var filePath = ""

    var FILE_PATH = ""//文件资料对应服务器的路径
    var FILE_EXT_NAME = ""//文件扩展名
    var FILE_UID = ""//文件uuid
    var ATTACHMENT_UID = ""//附件uuid
    var authority = ""//下载，移动，复制，分享，重命名，查看（例如ddujscf 为7种权限，有其中的字母代表有该权限，按先后顺序排列。）


    /**
     * The no-argument constructor leaves every field as an empty string until it is filled.
     */
    constructor()
}
