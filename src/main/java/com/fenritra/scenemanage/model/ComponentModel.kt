/*
 * Base subclass whose data wraps a nullable list of Component records.
 */
package com.fenritra.scenemanage.model

class ComponentModel : Base() {
    var data: Components? = null

    class Components {
        var list: List<Component>? = null
    }


}
