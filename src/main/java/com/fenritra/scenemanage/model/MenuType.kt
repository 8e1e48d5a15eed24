/*
 * Groups Menu entries under a name and type, and menuList stays null until assigned.
 */
package com.fenritra.scenemanage.model

class MenuType {
    var name: String = ""
    var type: String = ""
    var menuList: List<Menu>? = null
}
