/*
 * Home summary combining a delay count, a ComponentDynamic list and a ComponentState tally.
 */
package com.fenritra.scenemanage.model

class AssembleHome {
    var delayNumber = ""

    var dynamicList: List<ComponentDynamic>? = null

    var stateCount: ComponentState? = null
}
