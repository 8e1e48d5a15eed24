/*
 * Declares the paired list view and presenter for the reform list screen.
 */
package com.fenritra.scenemanage.module.homepage.reform

import com.fenritra.scenemanage.base.interfaces.IBaseListView

class ReformListContract {
    interface IReformListView : IBaseListView

    interface IReformListPresenter {
        fun getReformRequest()
    }
}
