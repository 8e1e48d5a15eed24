/*
 * A Base response whose data holds an optional list of ConditionCount entries.
 */
package com.fenritra.scenemanage.model

/**
 * @ClassName: ConditionCountModel
 */
class ConditionCountModel : Base() {
    var data: ConditionCounts? = null

    class ConditionCounts {
        var list: MutableList<ConditionCount>? = null
    }


}
