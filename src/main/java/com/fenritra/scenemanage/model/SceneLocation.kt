/*
 * Serializable building and floor location with a selection flag and image, camera, point and
 * element fields, all empty or false by default.
 */
package com.fenritra.scenemanage.model

import java.io.Serializable

class SceneLocation : Serializable {
    var isSelect = false
    var baseImage = ""
    var buildId = ""
    var buildCode = ""
    var buildName = ""
    var floorId = ""
    var floorCode = ""
    var floorName = ""
    var cameraInfo = ""
    var pointInfo = ""
    var elementId = ""
}
