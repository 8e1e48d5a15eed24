/*
 * Wraps a PanoramaComment list in data on a Base subclass; data and list both start null.
 */
package com.fenritra.scenemanage.model

class PanoramaCommentModel : Base() {
    var data: PanoramaComments? = null

    class PanoramaComments {
        var list: List<PanoramaComment>? = null
    }
}
