/*
 * Holds a nullable Floors wrapper whose floor list stays null until it is assigned.
 */
package com.fenritra.scenemanage.model

class FloorModel : Base() {
    var data: Floors? = null
    class Floors {
        var list: List<Floor>? = null
    }
}
