/*
 * Declares the login screen's view and presenter interfaces; the presenter reports address type,
 * login flag and update text back through ILoginView.
 */
package com.fenritra.scenemanage.module.login

import com.fenritra.scenemanage.base.interfaces.IBaseView

class LoginContract {

    interface ILoginView : IBaseView{
        fun setAddressType(isLocal: Boolean, isCompany: Boolean, isCloud: Boolean)
        fun loginSuccess(vFlag: String)
        fun updateDialog(content: String)
    }

    interface ILoginPresenter{
        fun initDownloadDir()
        fun initLogin()
        fun getAddressType()
        fun setAddressType(checkedId: Int)
        fun loginRequest(isRemember: Boolean)
    }

}
