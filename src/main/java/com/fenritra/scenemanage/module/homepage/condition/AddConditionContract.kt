/*
 * Pairs a view contract built on IBaseAddView with a presenter contract that reads its data from
 * an Intent and sends the update with attachment, deleted-image and user-id strings.
 */
package com.fenritra.scenemanage.module.homepage.condition

import android.content.Intent

import com.fenritra.scenemanage.base.interfaces.IBaseAddView

class AddConditionContract {

    interface IAddConditionView : IBaseAddView {
        fun isHaveEdit()

        fun selectDraftDialog(isBack: Boolean)
    }

    interface IAddConditionPresenter {

        fun initData(intent: Intent)

        fun updateRequest(appendix: String, deleteImage: String, userIdList: String)

    }


}
