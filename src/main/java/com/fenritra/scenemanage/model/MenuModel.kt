/*
 * Extends Base with a nullable Menus holder whose Menu list starts null.
 */
package com.fenritra.scenemanage.model

class MenuModel : Base() {
    var data: Menus? = null
    class Menus {
        var list: List<Menu>? = null
    }
}
