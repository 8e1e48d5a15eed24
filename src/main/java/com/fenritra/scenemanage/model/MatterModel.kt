/*
 * Extends Base with a nullable Matters holder whose Matter list starts null.
 */
package com.fenritra.scenemanage.model

class MatterModel : Base() {
    var data: Matters? = null
    class Matters {
        var list: List<Matter>? = null
    }
}
