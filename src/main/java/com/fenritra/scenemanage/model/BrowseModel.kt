/*
 * Response type extending Base whose data wraps a nullable list of Browse records.
 */
package com.fenritra.scenemanage.model

class BrowseModel  : Base() {
    var data: Browses? = null

    class Browses {
        var list: List<Browse>? = null
    }
}
