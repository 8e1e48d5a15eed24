/*
 * Pairs the message screen's view, a list view with notice setup, with its presenter's loading and
 * dynamic-item calls.
 */
package com.fenritra.scenemanage.module.message

import android.content.Intent
import com.fenritra.scenemanage.base.interfaces.IBaseListView

class MessageContract {
    interface IMessageView : IBaseListView {
        fun initNoticeNew()
    }

    interface IMessagePresenter {
        fun initData(intent: Intent)
        fun getDynamicRequest()
        fun setDynamicSee(id: String)
    }
}
