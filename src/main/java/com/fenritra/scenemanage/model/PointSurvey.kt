package com.fenritra.scenemanage.model

import java.io.Serializable

/**
 * Numeric readings are kept as strings; isWarn defaults to "0", meaning not over the warning
 * limit.
 */
class PointSurvey : Serializable {

    /** 监测点关联 id */
    var PRJ_POINTS_UID: String = ""
    /** 测项类型关联 id */
    var JC_TYPE_UID: String = ""
    /** 编号 */
    var number: String = ""
    /** 累计变化量（mm） */
    var accumulate: String = ""
    /** 累计深度 */
    var accumulateDepth: String = ""
    /** 位移测值(mm) */
    var displaceValue: String = ""
    /** 测值深度 */
    var displaceDepth: String = ""
    /** 备注 */
    var displaceRemark: String = ""
    /** 是否超警 0否 1是 */
    var isWarn: String = "0"
}
