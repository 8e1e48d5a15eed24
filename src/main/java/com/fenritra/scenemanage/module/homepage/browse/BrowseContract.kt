/*
 * Declares the browse screen's presenter, which loads floors, browse entries and URLs and submits
 * comments, and its view, which selects positions, loads a URL, shows or hides the build list and
 * opens the comment list.
 */
package com.fenritra.scenemanage.module.homepage.browse

import com.fenritra.scenemanage.base.interfaces.IBaseView

class BrowseContract {
    interface IBrowsePresenter {
        fun initBrowse()
        fun loadBrowseUrl(buildName:String,buildCode:String,flag:String)
        fun getFloorRequest()
        fun getBrowseRequest(position:Int)
        fun setBrowseUrl(position:Int)
        fun addCommentRequest(content: String, cameraInfo: String, marks: String, base64: String, major: String, section: String)
    }

    interface IBrowseView : IBaseView {
        fun setBrowsePosition(position:Int)
        fun setFloorPosition(position:Int)
        fun loadUrl(url:String)
        fun refreshBuildAdapter()
        fun changeBuildShow(isShow:Boolean)
        fun goToCommentList()
    }
}
