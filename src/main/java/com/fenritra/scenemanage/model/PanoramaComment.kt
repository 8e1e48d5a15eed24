/*
 * Holds one panorama comment with its author, content, reply count and project fields as
 * Serializable empty-default strings. Only appendix, a list of Appendix, starts null rather than
 * empty, so check it before use.
 */
package com.fenritra.scenemanage.model

import java.io.Serializable

class PanoramaComment : Serializable {
    var id: String = ""

    var userId: String = ""

    var username: String = ""

    var time: String = ""

    var content: String = ""

    var userImage: String = ""

    var replyNumber: String = ""

    var aboutPerson: String = ""

    var aboutPersonName: String = ""

    var projectId: String = ""

    var projectName: String = ""

    var istome: String = ""

    var aboutMe: String = ""

    var appendix: List<Appendix>? = null
}
