/*
 * Serializable record of a project, a numbered entry, a date, a note and a state, with a mutable
 * list of Component entries that starts as null.
 */
package com.fenritra.scenemanage.model

import java.io.Serializable

class Transport : Serializable {
    var projectId = ""
    var projectName = ""
    var id = ""
    var number = ""
    var date = ""
    var note = ""
    var state = ""
    var stateName = ""
    var list:MutableList<Component>? = null
}
