/*
 * Pairs a progress list view, reusing IBaseListView, with a presenter that requests progress
 * records.
 */
package com.fenritra.scenemanage.module.homepage.progress

import com.fenritra.scenemanage.base.interfaces.IBaseListView

class ProgressListContract {
    interface IProgressListView : IBaseListView

    interface IProgressListPresenter {
        fun getProgressRequest()
    }
}
