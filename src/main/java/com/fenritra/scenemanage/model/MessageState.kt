/*
 * Five independent boolean flags, one for each message category, all false until set.
 */
package com.fenritra.scenemanage.model

import java.io.Serializable

class MessageState : Serializable {
    var matterState: Boolean = false
    var noticeState: Boolean = false
    var announceState: Boolean = false
    var dynamicState: Boolean = false
    var projectDynamicState: Boolean = false
}
