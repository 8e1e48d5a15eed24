/*
 * Notice-list message with an optional payload and a change kind defaulting to "add".
 */
package com.fenritra.scenemanage.utils.event

class NoticeListEvent : MessageEvent(){
    var updateObject: Any? = null
    var type = "add"
}
