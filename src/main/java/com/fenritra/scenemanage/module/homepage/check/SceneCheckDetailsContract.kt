/*
 * Declares the contract for the scene-check details screen: the view sets up operation buttons,
 * and the presenter fetches and deletes by id.
 */
package com.fenritra.scenemanage.module.homepage.check

import com.fenritra.scenemanage.base.interfaces.IBaseDetailsView

class SceneCheckDetailsContract {

    interface ISceneCheckDetailsView: IBaseDetailsView {

        fun initOperate()       // 初始化 操作按钮

    }

    interface ISceneCheckDetailsPresenter {

        fun getSceneCheckByIdRequest()       // 通过Id获取 SceneCheck详情

        fun deleteRequest()         // 删除 SceneCheck接口请求

    }

}
