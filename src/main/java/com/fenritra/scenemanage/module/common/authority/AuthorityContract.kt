/*
 * Pairs a presenter that fetches permissions, caches them and looks up per-type permissions and
 * the add-menu with a view. The view is told through getAuthoritySuccess once a fetch has been
 * processed.
 */
package com.fenritra.scenemanage.module.common.authority

import com.fenritra.scenemanage.base.interfaces.IBaseView
import com.fenritra.scenemanage.model.Authority
import com.fenritra.scenemanage.model.Menu

class AuthorityContract {

    interface IAuthorityPresenter {
        fun getAuthorityRequest()
        fun setAddAuthorityCache(addMenuList: MutableList<Menu>)
        fun setAuthorityCache(authority: MutableList<Authority>)
        fun getAddAuthorityCache(): MutableList<Menu>?
        fun getAuthorityCache(): MutableList<Authority>?
        fun getTypeAuthorityCache(type: String): Authority?
    }

    interface IAuthorityView : IBaseView {
        fun getAuthoritySuccess()
    }
}
