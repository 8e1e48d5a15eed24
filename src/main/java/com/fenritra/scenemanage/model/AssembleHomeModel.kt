/*
 * Base response exposing a read-only, nullable AssembleHome as its data.
 */
package com.fenritra.scenemanage.model

class AssembleHomeModel : Base() {
    val data: AssembleHome? = null

}
