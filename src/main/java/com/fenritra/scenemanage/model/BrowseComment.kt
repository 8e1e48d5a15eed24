/*
 * Serializable comment on a model, with author, project, building and model details.
 */
package com.fenritra.scenemanage.model

import java.io.Serializable

class BrowseComment: Serializable {
    var commentId = "" // 批注id
    var userId ="" // 发起人id
    var username ="" // 发起人
    var time = ""
    var content =""
    var userImage =""
    var projectId =""
    var projectName=""
    var buildId=""
    var buildName=""
    var modelId =""
    var modelName=""
    var replyNumber=""
    /**
     * Stays null until a list is assigned.
     */
    var appendix: List<Appendix>? = null
}
