/*
 * Describes one log entry as plain strings on top of SceneContent, and every field starts empty
 * except status and date.
 */
package com.fenritra.scenemanage.model

import com.garlerix.libutils.common.DateUtils
import java.io.Serializable

class Log : SceneContent(), Serializable {
    var see: String = ""
    var status: String = "1"
    /**
     * Runs on each construction, so a new Log starts with the date string current when it was
     * built.
     */
    var date: String = DateUtils.getStringDate()

    var weather: String = ""           //天气
    var fangwen: String = ""           //访问
    var production: String = ""     //生产
    var safety: String = ""         //安全
    var jixieInfo: String = ""      //机械
    var progress: String = ""       //进展
    var work: String = ""           //工作
    var safetySupervise: String = ""//安全监督日志
    var problem: String = ""        //问题
    var event: String = ""          //事件汇总
}
