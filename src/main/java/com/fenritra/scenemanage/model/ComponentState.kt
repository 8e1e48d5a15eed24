/*
 * Holds one string per component stage, from all through complete, each empty until assigned.
 */
package com.fenritra.scenemanage.model

/**
 * @ClassName: ComponentState
 */
class ComponentState {
    var all:String = ""
    var noProduce:String = ""
    var produce:String = ""
    var storehouse:String = ""
    var transport:String = ""
    var present:String = ""
    var install:String = ""
    var complete:String = ""
}
