/*
 * Pairs the picker's presenter and view interfaces: the presenter takes the launching Intent,
 * switches mode and returns id and name strings, while the view swaps lists, rebuilds adapters and
 * shows notices.
 */
package com.fenritra.scenemanage.module.common.user

import android.content.Intent

import com.fenritra.scenemanage.base.interfaces.IBaseView

class SelectUserContract {
    interface ISelectUserPresenter {
        fun initData(intent: Intent)
        fun getUserRequest()
        fun getUserIdList(): String
        fun getUserNameList(): String
        fun changeModeType()
    }

    interface ISelectUserView : IBaseView {
        fun initMode()
        fun refreshAdapter()
        fun setMenuAdapter()
        fun noticeShow(info: String)
        fun noticeDismiss()
    }
}
