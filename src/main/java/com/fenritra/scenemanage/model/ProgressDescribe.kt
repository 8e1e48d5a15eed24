/*
 * Pairs a file identifier with a photo description, extending Base.
 */
package com.fenritra.scenemanage.model

class ProgressDescribe : Base(){
    /** 文件标识 */
    var fileId: String = ""
    /** 照片描述 */
    var describe: String = ""
}
