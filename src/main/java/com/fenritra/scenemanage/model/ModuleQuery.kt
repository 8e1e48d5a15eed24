/*
 * Holds a module query's filter and paging values as strings that start empty, plus a false
 * isAllProject flag, in an open Serializable class that subclasses can extend.
 */
package com.fenritra.scenemanage.model

import java.io.Serializable

open class ModuleQuery : Serializable{
    var isAllProject: Boolean = false

    var id: String = ""

    var type: String = ""

    var module: String = ""

    var moduleType: String = ""

    var createStartDate: String = ""

    var createEndDate: String = ""

    var title: String = ""

    var createUser: String = ""

    var pageNum: String = ""

    var lastId: String = ""
}
