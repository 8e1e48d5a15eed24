/*
 * Opens the doodle screen for a photo through an intent. The callback lives in the companion
 * object, so one set through any instance is shared by all.
 */
package com.fenritra.scenemanage.view.brushes

import android.content.Intent
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.model.Photo

class BrushesHelp {
    interface IBrushesCallback {
        fun onBrushesSuccess(imagePath: String?, position: Int)
    }

    fun photoBrushes(photo: Photo, position: Int) {
        val intent = Intent(MyApplication.context, BrushesActivity::class.java)
        intent.putExtra("photo", photo)
        intent.putExtra("position", position)
        // Started from the activity on top, not from the application context the intent was built
        // with.
        AppManager.getAppManager().currentActivity().startActivity(intent)
    }

    fun setBrushesCallback(iBrushesCallback: IBrushesCallback) {
        callback = iBrushesCallback
    }

    companion object {
        var callback: IBrushesCallback? = null
            private set
    }
}
