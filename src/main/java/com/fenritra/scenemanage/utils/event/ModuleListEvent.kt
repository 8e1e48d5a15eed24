/*
 * Module-list message with an optional ModuleQuery and payload, and a change kind defaulting to
 * "add".
 */
package com.fenritra.scenemanage.utils.event

import com.fenritra.scenemanage.model.ModuleQuery

class ModuleListEvent : MessageEvent() {

    var moduleQuery: ModuleQuery?=null
    var updateObject: Any? = null
    var type = "add"
}
