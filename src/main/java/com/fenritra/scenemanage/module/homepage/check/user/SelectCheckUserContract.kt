/*
 * Declares the calls between the check-user selection screen and its presenter.
 */
package com.fenritra.scenemanage.module.homepage.check.user

import android.content.Intent

import com.fenritra.scenemanage.base.interfaces.IBaseListView

/**
 * 功能：选择现场验收负责人Contract
 */
internal class SelectCheckUserContract {
    interface ISelectCheckUserView: IBaseListView {
        /**
         * Called by the presenter after users are appended and before refreshAdapter.
         */
        fun initItemData()
    }
    interface ISelectCheckPresenter {
        /**
         * 初始化传入的数据
         */
        fun initData(intent: Intent)
        /**
         * 获取用户
         */
        fun getUserRequest()

    }
}
