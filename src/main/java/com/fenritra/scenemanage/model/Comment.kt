/*
 * Open, serializable comment record with author, time, content, avatar and an optional appendix
 * list.
 */
package com.fenritra.scenemanage.model

import java.io.Serializable

/**
 *  批注类
 *
 */
open class Comment : Serializable {
    var id = ""
    var userId = ""
    var username = ""
    var time = ""
    var content = ""
    var appendix: List<Appendix>? = null
    var userImage = ""
}
