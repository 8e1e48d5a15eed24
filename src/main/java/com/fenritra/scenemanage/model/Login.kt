/*
 * Plain user record where every field is a non-null string that defaults to empty, so an unset
 * value reads as empty.
 */
package com.fenritra.scenemanage.model

class Login {
    var userId: String = ""
    var username: String = ""
    var name: String = ""
    var company: String = ""
    var phone: String = ""
    var email: String = ""
    var image: String = ""
    var selectProjectUserId: String = ""
    var vFlag: String = ""
}
