/*
 * Describes one measurement point: its number, its state, and its monitoring settings and warning
 * thresholds. Every value is held as a string, so callers must parse any numbers. It also carries
 * an optional list of BreakRecord entries.
 */
package com.fenritra.scenemanage.model

import java.io.Serializable

class PointInfo : Serializable {

    var number: String = ""
    var state: String = ""

    var pointType: String = "" //测点类型
    var pointObject: String = "" //测点对象
    var monitorType: String = "" //监测类型
    var monitorProjectName: String = "" //监测项名称
    var singleExpectWarningValue: String = "" //单次变化量及预警值
    var allExpectWarningValue: String = "" //累计变化量及预警值
    var singleWarningValue: String = "" //单次变化量及报警值
    var allWarningValue: String = "" //累计变化量及报警值
    var company: String = ""//单位
    var threshold: String = ""//门槛值(m)
    var altitude: String = ""//底面标高(m)
    var position: String = ""//位置
    var changeTop: String = ""//单次变化量及报警值（顶）
    var changeBottom: String = ""//单次变化量及报警值（底）
    var accumulateTop: String = ""//累计量及预警值（顶）
    var accumulateBottom: String = ""//累计量及预警值（底）
    var changeRate: String = ""//变化速率（mm/d）

    /**
     * Stays null unless it is assigned, so callers must check it before iterating.
     */
    var breakRecordList: List<BreakRecord>? = null
}
