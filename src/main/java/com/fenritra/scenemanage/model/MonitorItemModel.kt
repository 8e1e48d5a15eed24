/*
 * Wraps a MonitorItem list in data on a Base subclass; data and list both default to null.
 */
package com.fenritra.scenemanage.model

class MonitorItemModel : Base() {
    var data: MonitorItems? = null

    class MonitorItems {
        var list: List<MonitorItem>? = null
    }
}
