/*
 * Response wrapper from Base that carries one nullable SceneInfo as its data.
 */
package com.fenritra.scenemanage.model

class SceneInfoModel : Base() {
    var data: SceneInfo? = null
}
