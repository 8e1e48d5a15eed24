/*
 * Serializable notice that pairs a module with its content text, both empty by default.
 */
package com.fenritra.scenemanage.model

import java.io.Serializable

class SceneNotice : Serializable {
    var module = ""
    var content = ""
}
