/*
 * Declares the contract between the person screen and its presenter. The presenter loads
 * organisations and per-group users, and the view shows a notice, a total size and a two-level
 * menu.
 */
package com.fenritra.scenemanage.module.homepage.person

import com.fenritra.scenemanage.base.interfaces.IBaseView
import com.fenritra.scenemanage.model.Org
import com.fenritra.scenemanage.model.User

class PersonContract {
    interface IPersonView : IBaseView {

        fun noticeShow(info: String)

        fun noticeDismiss()

        fun setAllSize(size: String)

        fun setMenuAdapter(orgList: List<Org>, userList: List<List<User>>)
    }

    interface IPersonPresenter {

        fun getOrgRequest()

        fun getUserList(position: Int): List<User>
    }
}
