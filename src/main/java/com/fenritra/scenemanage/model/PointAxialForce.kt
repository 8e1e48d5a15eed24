package com.fenritra.scenemanage.model

import java.io.Serializable

class PointAxialForce: Serializable {
    /**
     * PRJ_POINTS_UID : PRJ_POINTS_UID
     * JC_TYPE_UID : JC_TYPE_UID
     * number : 测点编号
     * singleAxialForce : 报警单次轴力
     * lastAxialForce : 上次采集轴力
     * changeValue : 变化量
     * remark : 备注
     */

    var PRJ_POINTS_UID: String = ""
    var JC_TYPE_UID: String = ""
    var number: String = ""
    var singleAxialForce: String = ""
    var lastAxialForce: String = ""
    var changeValue: String = ""
    var remark: String = ""
    /**
     * isWarn defaults to "0", unlike the empty defaults of the other fields, and is missing from
     * the table.
     */
    var isWarn: String = "0"

}
