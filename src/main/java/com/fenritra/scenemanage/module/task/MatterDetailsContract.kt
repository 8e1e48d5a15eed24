/*
 * Declares the two sides of the matter-detail screen: the requests the view asks the presenter to
 * make, and the callbacks the presenter uses to update the view.
 */
package com.fenritra.scenemanage.module.task

import android.content.Intent
import com.fenritra.scenemanage.base.interfaces.IBaseView
import com.fenritra.scenemanage.model.Data
import com.fenritra.scenemanage.model.Matter

class MatterDetailsContract{
    interface IMatterDetailsPresenter{
        fun initData(intent: Intent)
        fun openFile(data: Data)
        fun deleteMatterRequest()
        fun queryMatterProcessRequest()
        fun checkMatterRequest()
        fun dealMatterRequest(type: String)
    }

    interface IMatterDetailsView:IBaseView{
        fun showOperate(show:Boolean)
        fun initHeadData(matter: Matter)
        fun addProcess(type:String)
        fun openFile(filePath: String)
        /**
         * Asks the view to redraw the history list from the presenter's current dealList.
         */
        fun setRefresh()
    }
}
