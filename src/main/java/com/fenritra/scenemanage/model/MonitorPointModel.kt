/*
 * Wraps a MonitorPoint list in data on a Base subclass; data and list both start null.
 */
package com.fenritra.scenemanage.model

class MonitorPointModel : Base() {
    var data: MonitorPoints? = null

    class MonitorPoints {
        var list: List<MonitorPoint>? = null
    }
}
