/*
 * Extends Base with a nullable Materials holder whose Material list starts null.
 */
package com.fenritra.scenemanage.model

class MaterialModel : Base() {
    var data: Materials? = null
    class Materials {
        var list: List<Material>? = null
    }
}
