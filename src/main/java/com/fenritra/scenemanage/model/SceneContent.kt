/*
 * Open serializable base for scene items; its subclasses SceneCheck and Topic preset the state
 * field when they are constructed, and SceneCheck also presets type.
 */
package com.fenritra.scenemanage.model

import com.garlerix.libutils.common.DateUtils
import java.io.Serializable

open class SceneContent : Serializable {

    var appendix: List<Appendix>? = null
    var photoList: List<Photo>? = null

    var module =""
    var projectId = ""
    var projectName = ""
    var userId = ""
    var username = ""
    var userImage = ""

    var ID = ""
    var id = ""
    var title = ""
    var content = ""
    /**
     * Filled in when each instance is built.
     */
    var createTime = DateUtils.getStringTime()

    var type = ""

    var state = ""

    var comment = ""
}
