/*
 * Wraps Org entries in data.userList on a Base subclass; both start null.
 */
package com.fenritra.scenemanage.model

class OrgModel : Base() {
    var data: Orgs? = null

    class Orgs {
        var userList: List<Org>? = null
    }
}
