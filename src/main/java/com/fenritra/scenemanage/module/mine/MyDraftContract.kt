/*
 * Declares the view and presenter interfaces for the draft list; the view adds a callback that
 * removes one adapter row.
 */
package com.fenritra.scenemanage.module.mine

import com.fenritra.scenemanage.base.interfaces.IBaseListView

class MyDraftContract {
    interface IMyDraftView: IBaseListView {
        fun adapterRemove(position: Int)
    }

    interface IMyDraftPresenter {
        /**
         * 获取草稿
         */
        fun getMyDraft()

        fun delete(position: Int)
    }
}
