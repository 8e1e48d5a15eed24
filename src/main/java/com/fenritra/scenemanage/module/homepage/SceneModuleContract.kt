/*
 * Declares the module screen's presenter–view pair: the presenter supplies grouped and flat module
 * lists and an upload, and the view shows a retry prompt.
 */
package com.fenritra.scenemanage.module.homepage

import com.fenritra.scenemanage.base.interfaces.IBaseView
import com.fenritra.scenemanage.model.Menu
import com.fenritra.scenemanage.model.MenuType

class SceneModuleContract {
    /**
     * 首页模块
     */
    interface ISceneModulePresenter {
        val moduleTypeList: List<MenuType>
        val moduleList: List<Menu>
        fun editSceneModule()
    }

    interface ISceneModuleView : IBaseView {
        fun errorNoticeDialog()
    }
}
