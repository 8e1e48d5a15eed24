/*
 * Extends Base with a single nullable MessageState value.
 */
package com.fenritra.scenemanage.model

class MessageStateModel : Base() {
    var data: MessageState? = null
}
