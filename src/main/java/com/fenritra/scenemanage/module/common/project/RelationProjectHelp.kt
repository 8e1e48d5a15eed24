/*
 * Opens RelationProjectActivity from the current activity, passing the already-selected projects
 * and a single-selection flag. It also stores the callback that receives the final choice. Call
 * setSingleSelection and setRelationProjectCallback before relationProject, since the flag is read
 * when the intent is built and the callback when the user confirms.
 */
package com.fenritra.scenemanage.module.common.project

import android.content.Intent

import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.model.Project

import java.io.Serializable

class RelationProjectHelp {
    private var isSingle = false

    companion object {
        /**
         * Static and shared by every instance, so the most recent setter wins. The activity reads
         * it only when confirm is pressed.
         */
        var callback: IRelationProjectCallback? = null
            private set
    }

    /**
     *  @param selectProjectList 已选中的项目
     */
    fun relationProject(selectProjectList: List<Project>) {
        val intent = Intent(MyApplication.context, RelationProjectActivity::class.java)
        // The key must match the one RelationProjectPresenter.initData reads. The list is sent as
        // Serializable.
        intent.putExtra("selectProjectList", selectProjectList as Serializable)
        intent.putExtra("isSingle", isSingle)
        AppManager.getAppManager().currentActivity().startActivity(intent)
    }

    /**
     *  @param isSingle true: 只能选一个项目
     */
    fun setSingleSelection(isSingle: Boolean) {
        this.isSingle = isSingle
    }

    fun setRelationProjectCallback(iRelationProjectCallback: IRelationProjectCallback) {
        callback = iRelationProjectCallback
    }

    interface IRelationProjectCallback {
        fun onRelationSuccess(selectProjectList: List<Project>)
    }
}
