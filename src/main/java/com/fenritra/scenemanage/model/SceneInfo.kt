/*
 * Serializable bundle of notices, menus, parent menus and content items plus a remind string;
 * every list starts as null until it is assigned.
 */
package com.fenritra.scenemanage.model

import java.io.Serializable

class SceneInfo : Serializable {
    var noticeList: MutableList<SceneNotice>? = null
    var menuList: List<Menu>? = null
    var parentMenuList: List<Menu>? = null
    var infoList: List<SceneContent>? = null
    var remind = ""
}
