/*
 * Defines the two roles of the project-relation screen. The view adds initItemData to the list
 * view contract, and the presenter reads the launch intent and fetches project pages.
 */
package com.fenritra.scenemanage.module.common.project

import android.content.Intent

import com.fenritra.scenemanage.base.interfaces.IBaseListView

class RelationProjectContract {
    interface IRelationProjectView: IBaseListView {
        fun initItemData()
    }

    interface IRelationProjectPresenter {
        fun initData(intent: Intent)

        fun getProjectRequest()
    }
}
