/*
 * Pairs the person list presenter's two operations with a view that adds nothing beyond
 * IBaseListView.
 */
package com.fenritra.scenemanage.module.homepage.person

import android.content.Intent

import com.fenritra.scenemanage.base.interfaces.IBaseListView

class PersonListContract {

    interface IUserListPresenter{
        fun getUserRequest()
        fun initData(intent: Intent)
    }

    interface IUserListView : IBaseListView
}
