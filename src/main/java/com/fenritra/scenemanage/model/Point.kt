package com.fenritra.scenemanage.model

import java.io.Serializable

/**
 * Every field is a String, so counts and measured values stay as text and default to empty, not
 * zero.
 */
class Point: Serializable {
    /**
     * PRJ_POINTS_UID : PRJ_POINTS_UID
     * JC_TYPE_UID : JC_TYPE_UID
     * isWarn : 是否报警
     * number : 测点编号
     * pointType : 测点类型
     * singleChange : 单次变化量
     * accumulate : 累计数据
     * state : 状态
     * alarmType : 预警类型
     * alarmValue : 预警值
     */

    var PRJ_POINTS_UID: String = ""
    var JC_TYPE_UID: String = ""
    var isWarn: String = ""
    var number: String = ""
    var pointType: String = ""
    var singleChange: String = ""
    var accumulate: String = ""
    var state: String = ""
    var alarmType: String = ""
    var alarmValue: String = ""
    /**
     * alarmDay is not in the field table above; it defaults to empty like the rest.
     */
    var alarmDay: String = ""
}
