/*
 * Launches the user-picking screen from the current activity, passing the preselected users,
 * single-selection flag, user type and matter id as extras. The callback lives in the companion,
 * so one registration is shared by every instance and a later one replaces it; it must be set
 * before the screen's confirm icon is tapped.
 */
package com.fenritra.scenemanage.module.task.user

import android.content.Intent

import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.model.User

import java.io.Serializable

class RelationUserHelp {

    /**
     * Per instance; call setSingleSelection before relationUser, because the value is written into
     * the intent at launch.
     */
    private var isSingle = false

    companion object {
        // Read by RelationUserActivity to hand back the selected users
        private var callback: IRelationUserCallback? = null
        fun getCallback(): IRelationUserCallback? {
            return callback
        }
    }

    fun relationUser(selectUserList: MutableList<User>,userType :String,matterId: String) {
        val intent = Intent(MyApplication.getContext(), RelationUserActivity::class.java)
        intent.putExtra("selectUserList", selectUserList as Serializable)
        intent.putExtra("isSingle", isSingle)
        intent.putExtra("userType", userType)
        intent.putExtra("matterId", matterId)
        AppManager.getAppManager().currentActivity().startActivity(intent)
    }

    fun setSingleSelection(isSingle: Boolean){
        this.isSingle = isSingle
    }

    fun setRelationUserCallback(iRelationUserCallback: IRelationUserCallback) {
        callback = iRelationUserCallback
    }

    interface IRelationUserCallback {
        fun onRelationSuccess(selectUserList: MutableList<User>)
    }

}
