/*
 * Opens the matter filter screen from the current activity with the given query. The result
 * callback is kept in a companion field, so code with no reference to this helper can still reach
 * it.
 */
package com.fenritra.scenemanage.module.task

import android.content.Intent

import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.model.MatterQuery

import java.io.Serializable

/**
 * @describe 事项筛选Help
 */
class MatterSearchingHelp {
    fun queryMatter(matterQuery: MatterQuery) {
        val intent = Intent(MyApplication.getContext(), MatterSearchingActivity::class.java)
        intent.putExtra("matterQuery", matterQuery as Serializable)
        AppManager.getAppManager().currentActivity().startActivity(intent)
    }

    companion object {
        /**
         * Holds one callback at a time; each setRelationFileCallback call replaces the one before.
         */
        var callback: IMatterSearchingCallback? = null
            private set
    }

    interface IMatterSearchingCallback {
        fun onSuccess(matterQuery: MatterQuery)
    }

    fun setRelationFileCallback(iMatterSearchingCallback: IMatterSearchingCallback) {
        callback = iMatterSearchingCallback
    }
}
