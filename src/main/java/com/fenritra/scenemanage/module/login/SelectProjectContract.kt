/*
 * Declares the calls between the project selection screen and its presenter: the presenter loads,
 * filters and pages projects, and the view adds a failure-click choice to IBaseListView.
 */
package com.fenritra.scenemanage.module.login

import android.content.Intent
import com.fenritra.scenemanage.base.interfaces.IBaseListView

class SelectProjectContract {

    interface ISelectProjectPresenter {

        fun initData(intent: Intent)

        fun searchProject(search: String)

        fun getProjectRequest()
    }

    interface ISelectProjectView : IBaseListView {

        fun initOutListener(isOut: Boolean)
    }

}
