/*
 * Declares a shared view that can show an update dialog, and a presenter for version checks, login
 * logging and Intent setup.
 */
package com.fenritra.scenemanage.module.common

import android.content.Intent
import com.fenritra.scenemanage.base.interfaces.IBaseView

class CommonContract {
    interface ICommonView : IBaseView{
        fun updateDialog(content:String)
    }


    interface ICommonPresenter{
        fun getVersionRequest()

        fun initData(intent: Intent)

        fun loginLogRequest()

    }
}
