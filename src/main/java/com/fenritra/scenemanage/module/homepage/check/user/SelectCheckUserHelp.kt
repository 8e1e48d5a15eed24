package com.fenritra.scenemanage.module.homepage.check.user

import android.content.Intent

import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.model.Project
import com.fenritra.scenemanage.model.User

import java.io.Serializable

/**
 * 功能：选择用户帮助类
 */
internal class SelectCheckUserHelp {
    //是否只用选一个人员
    private var isSingle = false
    private var project: Project? = null

    /**
     * 跳转到选人Activity
     */
    fun selectCheckUser(selectUserList: List<User>) {
        val intent = Intent(MyApplication.getContext(), SelectCheckUserActivity::class.java)
        // A null project is still put; the presenter then falls back to the current project id.
        intent.putExtra("selectUserList", selectUserList as Serializable?)
        intent.putExtra("project", project as Serializable?)
        intent.putExtra("isSingle", isSingle)
        // The context is the application, so the activity is started from the current activity.
        AppManager.getAppManager().currentActivity().startActivity(intent)
    }

    /**
     * 设置是否只选一个人员
     */
    fun setSingleSelection(isSingle: Boolean) {
        this.isSingle = isSingle
    }

    /**
     * 设置要选人员所在的项目
     */
    fun setProject(project: Project) {
        this.project = project
    }

    /**
     * 设置选人成功的回调
     */
    fun setSelectCheckCallback(iSelectCheckCallback: ISelectCheckCallback) {
        // Cleared once a selection is handed over, so the static field keeps no closed screen.
        callback = object : ISelectCheckCallback {
            override fun onSelectSuccess(selectUserList: List<User>?) {
                callback = null
                iSelectCheckCallback.onSelectSuccess(selectUserList)
            }
        }
    }

    companion object {
        /**
         * Kept static so the launched activity, which has no reference to this helper, can reach
         * it; it holds the last callback set until a selection is made or another replaces it.
         */
        var callback: ISelectCheckCallback? = null
            private set
    }

    /**
     * 回调
     */
    internal interface ISelectCheckCallback {
        fun onSelectSuccess(selectUserList: List<User>?)
    }
}
