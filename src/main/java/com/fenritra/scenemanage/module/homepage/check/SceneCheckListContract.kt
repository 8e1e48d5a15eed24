package com.fenritra.scenemanage.module.homepage.check

import com.fenritra.scenemanage.base.interfaces.IBaseListView

/**
 * 描述：拍照检查列表
 */

class SceneCheckListContract {

    /**
     * 描述：Presenter
     */
    interface ISceneCheckListPresenter  {

        /**
         * 拍照检查查询
         */
        fun getSceneCheckRequest()

    }

    /**
     * 描述：View
     */
    interface ISceneCheckListView : IBaseListView {

    }
}
