/*
 * Alarm summary for one date; its monitorPointList stays null until assigned.
 */
package com.fenritra.scenemanage.model

class AlarmPointInfo {
    var date = ""

    var alarmNumber = ""

    var expectAlarmNumber = ""

    var continueAlarmPoint = ""

    var continueAlarmMonitor = ""

    var monitorPointList: List<MonitorPoint>? = null
}
