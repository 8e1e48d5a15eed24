/*
 * Carries a module share record as Serializable string fields, each defaulting to empty rather
 * than null.
 */
package com.fenritra.scenemanage.model

import java.io.Serializable

class ModuleShare : Serializable {
    var title: String = ""

    var moduleType: String = ""

    var id: String = ""

    var dataId: String = ""

    var higher: String = ""

    var parentId: String = ""
}
