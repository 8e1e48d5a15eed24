/*
 * Holds one monitor point's content, single and accumulated change numbers and values, and alarm
 * fields as strings defaulting to empty; unlike MonitorItem it is not Serializable.
 */
package com.fenritra.scenemanage.model

class MonitorPoint {

    var monitorItemId: String = ""

    var monitorTableType: String = ""

    var monitorContent: String = ""

    var singleChangeNumber: String = ""

    var singleChangeValue: String = ""

    var accumulateNumber: String = ""

    var accumulateValue: String = ""

    var rateAlarm: String = ""

    var changeAlarm: String = ""
}
