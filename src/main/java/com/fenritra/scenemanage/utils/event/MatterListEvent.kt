/*
 * Matter-list message with a change kind (default "add") and an optional payload.
 */
package com.fenritra.scenemanage.utils.event

class MatterListEvent : MessageEvent(){
    var type = "add"
    var updateObject: Any? = null

}
