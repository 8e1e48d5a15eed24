package com.fenritra.scenemanage.model

import java.io.Serializable

/**
 * All four flags default to false until set.
 */
class DealOperate : Serializable {
    var reply = false//回复
    var close = false//协商
    var goBack = false//拒单
    var transmit = false//转人
}
