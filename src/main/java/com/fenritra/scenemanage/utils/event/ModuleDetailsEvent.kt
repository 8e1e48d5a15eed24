/*
 * Module-details message whose only field, type, defaults to "update".
 */
package com.fenritra.scenemanage.utils.event

class ModuleDetailsEvent : MessageEvent() {
    var type = "update"
}
