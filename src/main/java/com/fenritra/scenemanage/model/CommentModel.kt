/*
 * Base subclass whose data wraps a nullable list of Comment records.
 */
package com.fenritra.scenemanage.model

class CommentModel : Base() {
    var data: Comments? = null

    class Comments {
        var list: List<Comment>? = null
    }
}
