/*
 * Extends Base with a nullable holder for a list of Status entries.
 */
package com.fenritra.scenemanage.model

class TypeModel : Base() {

    var data: Types? = null

    class Types {
        var list: List<Status>? = null
    }

}
