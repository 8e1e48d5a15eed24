/*
 * Response type extending Base whose data wraps a nullable list of BrowseComment entries.
 */
package com.fenritra.scenemanage.model

class BrowseCommentModel : Base() {
    var data: BrowseComments? = null

    class BrowseComments {
        var list: List<BrowseComment>? = null
    }
}
