/*
 * Declares the home screen's view and presenter contract. The presenter loads scene, user and
 * signature data, then pushes results back through these view callbacks, such as refreshing the
 * module grid or starting the IM login.
 */
package com.fenritra.scenemanage.module.homepage

import com.fenritra.scenemanage.base.interfaces.IBaseListView
import com.fenritra.scenemanage.model.SceneInfo

class HomeContract {
    interface IHomeView : IBaseListView {
        fun initInfoData(sceneInfo: SceneInfo)
        fun setProjectName()
        fun againLogin()
        /**
         * Called with the stored user name and a signature that is already non-empty.
         */
        fun loginIM(userName: String, userSig: String)
        fun initAuthority()
        fun refreshModuleData()
        fun setAuthority()
    }

    interface IHomePresenter {
        fun setModuleList(sceneInfo: SceneInfo)
        fun initSceneInfo(sceneInfo: SceneInfo)
        fun removeCache(sceneInfo: SceneInfo)
        fun getSceneInfoRequest()
        fun getUserInfoRequest()
        fun initIM()
        fun closeNotice()
        fun closeRemind()
        fun getUserSignRequest()
    }
}
