/*
 * Starts SelectUserActivity with the grouped user lists and an optional project as Serializable
 * extras. It keeps the result listener in a companion field so the activity can reach it without
 * holding this helper. Because that field is shared, the latest setSelectUserCallback call from
 * any instance replaces it for every caller.
 */
package com.fenritra.scenemanage.module.common.user

import android.content.Intent

import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.model.Project
import com.fenritra.scenemanage.model.User

import java.io.Serializable

class SelectUserHelp {

    private var project: Project? = null

    companion object {
        private var callback: ISelectUserCallback? = null
        fun getCallback(): ISelectUserCallback? {
            return callback
        }
    }

    /**
     * 选择提醒用户
     */
    fun selectUser(usersList: List<MutableList<User>>, groupList: MutableList<User>) {
        val intent = Intent(MyApplication.getContext(), SelectUserActivity::class.java)
        // The casts need the lists passed in to be Serializable at runtime, or a
        // ClassCastException is thrown here.
        intent.putExtra("usersList", usersList as Serializable)
        intent.putExtra("groupList", groupList as Serializable)
        // Without an earlier setProject call, this puts a null project extra.
        intent.putExtra("project", project as Serializable?)
        AppManager.getAppManager().currentActivity().startActivity(intent)
    }

    fun setProject(project: Project) {
        this.project = project
    }

    /**
     * 选择用户的回调
     */
    interface ISelectUserCallback {
        fun onSelectSuccess(userIdList: String, userNameList: String, usersList: List<MutableList<User>>, groupList: MutableList<User>)
    }

    fun setSelectUserCallback(iSelectUserCallback: ISelectUserCallback) {
        callback = iSelectUserCallback
    }

}
