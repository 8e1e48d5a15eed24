/*
 * One menu entry in which flag and imageResource are ints that default to 0, and the rest are
 * strings that default to empty.
 */
package com.fenritra.scenemanage.model

import java.io.Serializable

class Menu : Serializable {
    var flag: Int = 0
    var imageResource: Int = 0
    var id: String = ""
    var name: String = ""
    var type: String = ""
    var code: String = ""
    var imageUrl: String = ""
}
