/*
 * A Base response carrying an optional nested list of Condition records.
 */
package com.fenritra.scenemanage.model

/**
 * @ClassName: ConditionModel
 */
class ConditionModel :Base(){
    var data: Conditions? = null

    class Conditions {
        var list: MutableList<Condition>? = null
    }
}
