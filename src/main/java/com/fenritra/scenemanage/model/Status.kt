/*
 * Serializable key and value string pair, held in StatusModel's mapList.
 */
package com.fenritra.scenemanage.model

import java.io.Serializable

class Status : Serializable {
    var key = ""
    var value = ""
}
