/*
 * Wraps a Panorama list in data on a Base subclass; data and list both start null.
 */
package com.fenritra.scenemanage.model

class PanoramaModel : Base() {
    var data: Panoramas? = null

    class Panoramas {
        var list: List<Panorama>? = null
    }
}
