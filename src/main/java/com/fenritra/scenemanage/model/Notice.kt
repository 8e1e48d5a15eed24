/*
 * Holds one notice with its author, project, meeting and other details as Serializable strings
 * that default to empty. The appendix list of Appendix and the seePersonList of SeePerson instead
 * start null, not empty, so readers must null-check them before iterating.
 */
package com.fenritra.scenemanage.model

import java.io.Serializable

class Notice : Serializable {

    var id: String = ""

    var userId: String = ""

    var username: String = ""

    var userImage: String = ""

    var projectId: String = ""

    var projectName: String = ""

    var createTime: String = ""

    var type: String = ""

    var meetType: String = ""

    var title: String = ""

    var content: String = ""

    var position: String = ""

    var meetTime: String = ""

    var appendix: List<Appendix>? = null

    var seePersonList: List<SeePerson>? = null

    var top: String = ""

    var topDate: String = ""

    var aboutMe: String = ""

    var important: String = ""

    var aboutPerson: String = ""

    var aboutPersonName: String = ""

    var see: String = ""
}
