/*
 * Pairs the user-picking view, which adds an item refresh hook, with a presenter that parses the
 * intent and requests users.
 */
package com.fenritra.scenemanage.module.task.user

import android.content.Intent

import com.fenritra.scenemanage.base.interfaces.IBaseListView

class RelationUserContract {

    interface IRelationUserView : IBaseListView {

        fun initItemData()
    }

    interface IRelationUserPresenter {
        fun initData(intent: Intent)
        fun getUserRequest()
    }
}
