/*
 * Holds a user picker's shared selection state: a group list, per-group user lists, and id and
 * name strings, with no methods acting on them.
 */
package com.fenritra.scenemanage.module.common.user

import com.fenritra.scenemanage.base.interfaces.IBaseView
import com.fenritra.scenemanage.base.presenter.BasePresenter
import com.fenritra.scenemanage.model.User

class SelectUserAboutPresenter : BasePresenter<IBaseView>() {

    var groupList: MutableList<User> = mutableListOf()
    var usersList: MutableList<MutableList<User>> = mutableListOf()
    var userIdList = ""
    var userNameList = ""

}
