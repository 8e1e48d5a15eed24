/*
 * Declares the progress detail presenter and view contracts; the view extends IBaseDetailsView
 * with operate-menu setup and full-screen toggling.
 */
package com.fenritra.scenemanage.module.homepage.progress

import com.fenritra.scenemanage.base.interfaces.IBaseDetailsView

class ProgressDetailContract {

    interface IProgressDetailPresenter{
        fun initPhoto()
        fun setPhoto()
        fun deleteRequest()
        fun getConditionByIdRequest()
    }

    interface IProgressDetailView : IBaseDetailsView {

        fun initOperate()
        fun isFullScreenShow(isFullScreen:Boolean)
    }
}
