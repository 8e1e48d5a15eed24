/*
 * Response model for users: the Base fields plus a serialisable wrapper around the user list.
 */
package com.fenritra.scenemanage.model

import java.io.Serializable

/**
 * 用户信息/用户列表返回
 */
class UserModel : Base() {
    var data: Users? = null

    class Users : Serializable {
        var userList: MutableList<User>? = null
    }
}
