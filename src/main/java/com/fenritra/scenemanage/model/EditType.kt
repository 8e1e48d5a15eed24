/*
 * Holds one name and value pair, with type defaulting to string.
 */
package com.fenritra.scenemanage.model

//项目经理提交任务，需要的数据
class EditType {
    var type: String = "string"
    var name: String = ""
    var value: String = ""

}
