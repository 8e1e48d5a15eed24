package com.fenritra.scenemanage.model

import java.io.Serializable

/**
 * Heights are in metres but changes in millimetres, and all are kept as strings.
 */
class PointWaterLevel : Serializable {

    /** 监测点关联 id */
    var PRJ_POINTS_UID: String = ""
    /** 测项类型关联 id */
    var JC_TYPE_UID: String = ""
    /** 编号 */
    var number: String = ""
    /** 埋入深度(m) */
    var buriedDepth: String = ""
    /** 本次水位高程（m） */
    var singleHigh: String = ""
    /** 上次水位高程（m） */
    var lastHigh: String = ""
    /** 单次变化（mm） */
    var singleChange: String = ""
    /** 累计变化（mm） */
    var accumulateChange: String = ""
    /** 备注 */
    var remark: String = ""
    /** 是否超警 0否 1是 */
    var isWarn: String = "0"
}
