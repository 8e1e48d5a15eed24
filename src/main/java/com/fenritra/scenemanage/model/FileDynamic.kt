package com.fenritra.scenemanage.model

import java.io.Serializable

class FileDynamic : Serializable{
    /**
     * id : ea tempor commodo
     * dataId : sed esse enim sunt
     * higher : et minim
     * parentId : Ut sit
     * content : nulla
     * time : 2022-04-15 16:51:28
     * type : 4
     */

    var id: String = ""
    var dataId: String = ""
    var higher: String = ""
    var parentId: String = ""
    var content: String = ""
    var time: String = ""
    /**
     * Type is a string, so compare it as text, such as "4", not as a number.
     */
    var type: String = ""

}
