package com.fenritra.scenemanage.model

import java.io.Serializable

/**
 * Vertical and horizontal readings for one point number sit side by side, each with its own
 * remark.
 */
class PointDisplace: Serializable {
    /**
     * PRJ_POINTS_UID : PRJ_POINTS_UID
     * JC_TYPE_UID : JC_TYPE_UID
     * number : 测点编号
     * vertical : 垂直位移
     * verticalAccumulate : 垂直位移累计变化量
     * verticalRemark : 垂直位移备注
     * horizontal : 水平位移
     * horizontalAccumulate : 水平位移累计变化量
     * horizontalRemark : 水平位移备注
     */

    var PRJ_POINTS_UID: String = ""
    var JC_TYPE_UID: String = ""
    var number: String = ""
    var vertical: String = ""
    var verticalAccumulate: String = ""
    var verticalRemark: String = ""
    var horizontal: String = ""
    var horizontalAccumulate: String = ""
    var horizontalRemark: String = ""
    /**
     * isWarn defaults to "0" rather than empty and is not listed in the table above.
     */
    var isWarn: String = "0"

}
