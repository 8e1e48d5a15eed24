/*
 * Extends Base with a single nullable Login instead of a list.
 */
package com.fenritra.scenemanage.model

class LoginModel : Base() {
    var data: Login? = null
}
