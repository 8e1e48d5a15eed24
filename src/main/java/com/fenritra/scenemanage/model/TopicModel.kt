/*
 * Response wrapper from Base whose data holds a nullable list of Topic items.
 */
package com.fenritra.scenemanage.model

class TopicModel : Base() {
    var data: Topics? = null

    class Topics {
        var list: List<Topic>? = null
    }
}
