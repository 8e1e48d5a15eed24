/*
 * Starts RelationFileActivity from AppManager's current activity, passing the chosen Data list and
 * the project saved by setProject as Serializable intent extras. The result does not come back
 * through the intent. The activity reads the static companion callback, so whichever
 * setRelationFileCallback ran last, on any instance, receives it.
 */
package com.fenritra.scenemanage.module.common.file

import android.content.Intent
import com.fenritra.scenemanage.app.AppManager
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.model.Data
import com.fenritra.scenemanage.model.Project
import java.io.Serializable

class RelationFileHelp {

    interface IRelationFileCallback {
        fun onRelationSuccess(selectDataList: List<Data>)
    }

    fun relationFile(selectDataList: List<Data>) {
        var intent = Intent(MyApplication.context, RelationFileActivity::class.java)
        // The cast needs the passed list to be Serializable at runtime; otherwise it throws
        // ClassCastException.
        intent.putExtra("selectDataList", selectDataList as Serializable)
        intent.putExtra("project", project as Serializable?)
        AppManager.getAppManager().currentActivity().startActivity(intent)
    }

    /**
     * Stays null unless setProject has run, in which case a null project extra is sent.
     */
    private var project: Project? = null

    fun setProject(project: Project) {
        this.project = project
    }

    companion object {
        var callback: IRelationFileCallback? = null
            private set
    }

    fun setRelationFileCallback(iRelationFileCallback: IRelationFileCallback) {
        callback = iRelationFileCallback
    }
}
