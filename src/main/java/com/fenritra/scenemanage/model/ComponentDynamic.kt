/*
 * Holds a component number with a state string and a time string, all empty by default.
 */
package com.fenritra.scenemanage.model

class ComponentDynamic {
    var number: String = ""
    var state: String = ""
    var time: String = ""
}
