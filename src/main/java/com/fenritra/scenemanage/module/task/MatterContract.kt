/*
 * Declares the matter list view, which adds size and row-removal callbacks to the base list view,
 * and the presenter's event request.
 */
package com.fenritra.scenemanage.module.task

import com.fenritra.scenemanage.base.interfaces.IBaseListView

class MatterContract {
    interface MatterView : IBaseListView {
        fun setMatterSize(size: Int)
        fun adapterRemove(position: Int)
    }

    interface MatterPresenter {
        fun getEventRequest()
    }
}
