/*
 * Base subclass whose data carries a nested code and msg pair of strings, both empty by default.
 */
package com.fenritra.scenemanage.model

class CameraMsgModel : Base() {

    var data: CameraMsg? = null
    class CameraMsg {
        var code: String = ""
        var msg: String = ""
    }
}
