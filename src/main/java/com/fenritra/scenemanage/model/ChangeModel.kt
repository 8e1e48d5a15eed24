/*
 * Base subclass whose data wraps a nullable list of Change records.
 */
package com.fenritra.scenemanage.model

class ChangeModel  : Base(){
    var data: Changes? = null

    class Changes {
        var list: List<Change>? = null
    }
}
