/*
 * Adds state, severity and project filters to ModuleQuery, all empty by default.
 */
package com.fenritra.scenemanage.model

import java.io.Serializable

class MatterQuery : ModuleQuery(), Serializable {
    var state: String = ""
    var severity: String = ""
    var projectId: String = ""
}
