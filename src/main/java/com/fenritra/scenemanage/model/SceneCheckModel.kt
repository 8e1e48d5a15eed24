/*
 * Response wrapper from Base whose data holds a nullable list of SceneCheck records.
 */
package com.fenritra.scenemanage.model

class SceneCheckModel : Base() {
    var data: SceneChecks? = null

    class SceneChecks {
        var list: List<SceneCheck>? = null
    }
}
