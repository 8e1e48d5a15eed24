/*
 * Extends Base with a nullable holder for one user signature string, empty by default.
 */
package com.fenritra.scenemanage.model

class UserSigModel : Base() {

    var data: UserSig? = null

    class UserSig {

        var userSig = ""

    }

}
