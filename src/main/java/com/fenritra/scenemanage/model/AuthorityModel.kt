/*
 * Base response with two levels of nesting: Authorities holds a list of AuthorityTypes, and each
 * of those holds a code, a name and its own AuthorityType list.
 */
package com.fenritra.scenemanage.model

class AuthorityModel : Base() {
    val data: Authorities? = null

    class Authorities {
        var authority: List<AuthorityTypes>? = null
    }

    class AuthorityTypes {
        var code = ""
        var name = ""
        var authorityTypeList: List<AuthorityType>? = null
    }
}
