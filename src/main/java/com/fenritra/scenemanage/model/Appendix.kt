/*
 * Serializable attachment record whose fields are non-null strings initialised empty. It keeps
 * both filePath and path, along with fileUrl for the OSS upload path.
 */
package com.fenritra.scenemanage.model

import java.io.Serializable

/**
 * 附录类
 */
class Appendix : Serializable {
    var fileId = ""
    var fileName = ""
    var fileExtName = ""
    var filePath = ""
    var fileSize = ""
    var fileDescribe = ""
    var path = "" //path与filePath是一样的,该字段为回传的path
    var fileUrl = "" //oss上传输入的路径
    var mimeType = ""
}
