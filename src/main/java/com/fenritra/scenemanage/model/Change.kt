/*
 * Change-order record built on SceneContent, with preset type, state and change type.
 */
package com.fenritra.scenemanage.model

import com.garlerix.libutils.common.DateUtils
import java.io.Serializable

/**
 * 变更事项单类
 */
class Change : SceneContent(),Serializable {
    var changeType: String = "" //-->变更类型
    var date: String = DateUtils.getStringDate() //-->时间
    var unit: String = "" //-->责任单位
    var reason: String = "" //-->变更原因
    var location: String = "" //-->变更位置
    var amount: String = "" //-->产值影响
    var day: String = "" //-->工期影响
    var major: String = "N" //-->重大列

    /**
     * Runs after SceneContent's constructor and the field initialisers above, so these values win.
     */
    init {
        type = "BG"
        state = "0"
        changeType = "CJBG"
    }

}
