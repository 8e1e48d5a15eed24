/*
 * Describes one monitor item with string fields defaulting to empty, Serializable for transfer.
 */
package com.fenritra.scenemanage.model

import java.io.Serializable

class MonitorItem : Serializable {
    var monitorItemId: String = ""

    var monitorItemName: String = ""

    var monitorTableType: String = ""

    var isHaveData: String = ""
}
