package com.fenritra.scenemanage.module.homepage.person

import android.content.Intent
import com.fenritra.scenemanage.base.presenter.BasePresenter
import com.fenritra.scenemanage.model.User

/**
 * 用户信息
 */
class PersonInfoPresenter : BasePresenter<PersonInfoContract.IPersonInfoView>(), PersonInfoContract.IPersonInfoPresenter {

    /**
     * 显示的用户，initData之前为空用户
     */
    var user = User()

    /**
     * The intent must carry a User under "user", or the cast throws.
     */
    override fun initData(intent: Intent) {
        user = intent.getSerializableExtra("user") as User
        iView!!.setPersonInfo(user)
    }
}
