/*
 * Pairs the add-topic screen's callbacks for the retry dialog and the exit check with the
 * presenter's load and publish calls.
 */
package com.fenritra.scenemanage.module.homepage.topic

import android.content.Intent
import com.fenritra.scenemanage.base.interfaces.IBaseAddView

class AddTopicContract {

    interface IAddTopicView : IBaseAddView {

        fun selectStateDialog()

        fun isHaveEdit()
    }

    interface IAddTopicPresenter {
        fun initData(intent: Intent)

        fun updateRequest(appendix: String, deleteImage: String, userIdList: String)
    }
}
