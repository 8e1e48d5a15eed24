/*
 * MVP contract for changing a password: the view checks input and logs out, and the presenter
 * sends the new password.
 */
package com.fenritra.scenemanage.module.mine

import com.fenritra.scenemanage.base.interfaces.IBaseView

class UpdatePasswordContract {
    interface IUpdatePasswordView:IBaseView{
        /**
         * In UpdatePasswordActivity, true means a check failed.
         */
        fun checkNull():Boolean
        fun outLogin()
    }
    interface IUpdatePasswordPresenter{
        fun updatePasswordRequest(newPw:String)
    }
}
