/*
 * Holds root permission levels as strings, each empty until a value is assigned.
 */
package com.fenritra.scenemanage.model

class DataRootAuthority : Base() {
    /**
     * uploadFile : 4
     * uploadFolder : 2
     * newFolder : 0
     */
    /*
    0为无权限，1为只能上传自己的文件，2为只能管理自己的文件，3为权限内所有文件
     */

    var uploadFile: String = ""
    var uploadFolder: String = ""
    var newFolder: String = ""

}
