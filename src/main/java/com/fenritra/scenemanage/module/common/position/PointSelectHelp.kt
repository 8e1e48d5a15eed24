/*
 * Starts floor selection by opening SelectFloorActivity from the current activity with the given
 * SceneLocation attached under the "sceneLocation" key. It also keeps one caller-supplied
 * IPointSelectCallback in a static field that any code can read.
 */
package com.fenritra.scenemanage.module.common.position

import android.content.Intent
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.model.SceneLocation

/**
 * 点位选择辅助类
 */
class PointSelectHelp {

    companion object {
        /**
         * The field lives in the companion, so every PointSelectHelp instance shares it. Each
         * setPointSelectCallback call replaces the previous callback.
         */
        var callback: IPointSelectCallback? = null
            private set
    }

    /**
     * 点位选择
     */
    fun pointSelect(sceneLocation: SceneLocation){
        val intent = Intent(MyApplication.context,SelectFloorActivity::class.java)
        intent.putExtra("sceneLocation", sceneLocation)
        // Launching from the current activity rather than the application context avoids needing
        // FLAG_ACTIVITY_NEW_TASK.
        AppManager.appManager.currentActivity().startActivity(intent)
    }

    /**
     * 点位选择成功回调
     */
    interface IPointSelectCallback {
        fun onPointSelectSuccess(sceneLocation: SceneLocation)
        fun onDeleteLocation()
    }

    fun setPointSelectCallback(iPointSelectCallback: IPointSelectCallback){
        callback = iPointSelectCallback
    }

}
