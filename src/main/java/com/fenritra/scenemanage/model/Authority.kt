/*
 * Serializable permission entry identified by code and name. Its nine boolean flags all start
 * false, so any flag left unset denies that action.
 */
package com.fenritra.scenemanage.model

import java.io.Serializable

class Authority : Base(), Serializable {
    var code = ""

    var name = ""

    var add = false

    var close = false

    var comment = false

    var dafu = false

    var delete = false

    var fucha = false

    var process = false

    var publish = false

    var update = false
}
