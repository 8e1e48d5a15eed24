/*
 * Declares the contract for the screen that adds or edits a scene check. The view adds a
 * status-selection dialog to the base add view, and the presenter loads intent data, stores
 * coordinates and sends the request.
 */
package com.fenritra.scenemanage.module.homepage.check

import android.content.Intent
import com.fenritra.scenemanage.base.interfaces.IBaseAddView

/**
 *  Description  添加、编辑现场检查的契约类
 */
class AddSceneCheckContract {

    interface IAddSceneCheckView: IBaseAddView {
        fun selectStateDialog()             // 显示 选择状态弹框
    }

    interface IAddSceneCheckPresenter {
        fun initData(intent: Intent)        // 初始化数据

        /**
         * appendix, deleteImage and userIdList arrive as prepared strings from the view.
         */
        fun updateRequest(appendix: String, deleteImage: String, userIdList: String)          // 发布或更新接口 请求

        fun setLocation(latitude: Double, longitude: Double)
    }

}
