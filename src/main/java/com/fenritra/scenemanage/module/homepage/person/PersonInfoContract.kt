/*
 * Declares the contract between the user info screen and its presenter. The presenter reads the
 * launching intent in initData, and the view shows a User through setPersonInfo.
 */
package com.fenritra.scenemanage.module.homepage.person

import android.content.Intent
import com.fenritra.scenemanage.base.interfaces.IBaseView
import com.fenritra.scenemanage.model.User

class PersonInfoContract {
    interface IPersonInfoView : IBaseView {

        fun setPersonInfo(user: User)
    }

    interface IPersonInfoPresenter {
        fun initData(intent: Intent)
    }
}
