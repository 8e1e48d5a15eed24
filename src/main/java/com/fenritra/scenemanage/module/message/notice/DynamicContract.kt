/*
 * Declares the list-view contract and the two presenter calls: loading a page and marking an entry
 * read.
 */
package com.fenritra.scenemanage.module.message.notice

import com.fenritra.scenemanage.base.interfaces.IBaseListView

class DynamicContract {
    interface IDynamicView : IBaseListView {

    }

    interface IDynamicPresenter {
        fun getDynamicRequest()
        fun setDynamicSee(id: String)
    }
}
