/*
 * Base response whose nullable data wraps a nullable list of BreakRecord entries.
 */
package com.fenritra.scenemanage.model

class BreakRecordModel : Base() {
    var data: BreakRecords? = null

    class BreakRecords {
        var list: List<BreakRecord>? = null
    }
}
