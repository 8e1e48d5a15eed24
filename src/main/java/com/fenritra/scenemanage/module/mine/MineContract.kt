/*
 * Pairs the profile tab's view, which displays user info, with the presenter that fetches it.
 */
package com.fenritra.scenemanage.module.mine

import com.fenritra.scenemanage.base.interfaces.IBaseView

class MineContract {


    interface IMineFragmentPresenter {

        //获取用户信息
        fun getUserInfoRequest()
    }

    interface IMineFragmentView: IBaseView{

        //设置用户信息
        fun setUserInfo()
    }

}
