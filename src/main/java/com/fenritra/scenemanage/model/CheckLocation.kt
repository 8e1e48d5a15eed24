/*
 * Plain record pairing a project's id and name with one point's id, code and name.
 */
package com.fenritra.scenemanage.model

class CheckLocation {
    var projectId: String = ""
    var projectName: String = ""
    var pointId: String = ""
    var pointCode: String = ""
    var pointName: String = ""
}
