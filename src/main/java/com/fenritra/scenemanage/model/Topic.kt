/*
 * Serializable SceneContent subclass that presets state to "1" and adds a followId.
 */
package com.fenritra.scenemanage.model

import java.io.Serializable

class Topic : SceneContent(), Serializable {
    init {
        state = "1"
    }
    var followId = ""
}
