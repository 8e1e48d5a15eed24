/*
 * Base details screen that holds one AuthorityPresenter, attaching this activity as its view when
 * presenters load and detaching it after the base onDestroy.
 */
package com.fenritra.scenemanage.base.activity

import android.view.View

import com.fenritra.scenemanage.base.interfaces.IBaseDetailsView
import com.fenritra.scenemanage.module.common.authority.AuthorityContract
import com.fenritra.scenemanage.module.common.authority.AuthorityPresenter

abstract class BaseDetailsActivity : BaseActivity(), IBaseDetailsView,
    AuthorityContract.IAuthorityView, View.OnClickListener {

    val authorityPresenter: AuthorityPresenter = AuthorityPresenter()

    override fun loadPresenter() {
        authorityPresenter.attachView(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching after destroy keeps late presenter callbacks off a dead activity.
        authorityPresenter.detachView()
    }

}
