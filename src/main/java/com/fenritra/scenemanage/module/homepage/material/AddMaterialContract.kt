/*
 * Declares the view and presenter interfaces for adding or editing an equipment material: the
 * presenter loads form data and submits it, and the view reports results.
 */
package com.fenritra.scenemanage.module.homepage.material

import android.content.Intent

import com.fenritra.scenemanage.base.interfaces.IBaseAddView

/**
 * 添加/编辑设备材料 契约协议
 */
class AddMaterialContract {
    interface IAddMaterialView : IBaseAddView {
        /**
         * 请求失败后弹出的对话框
         */
        fun selectStateDialog()
    }

    interface IAddMaterialPresenter {
        fun initData(intent: Intent)
        fun initListData()
        fun updateRequest(appendix: String, deleteImage: String)
    }
}
