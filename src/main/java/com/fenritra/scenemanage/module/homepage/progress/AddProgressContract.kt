/*
 * Declares the view and presenter contracts for adding or editing a progress entry: the view adds
 * adapter refreshing to its base interface, and the presenter manages photos and submission.
 */
package com.fenritra.scenemanage.module.homepage.progress

import android.content.Intent
import com.fenritra.scenemanage.base.interfaces.IBaseAddView
import java.io.File

/**
 * 进度反馈 添加编辑界面
 */
class AddProgressContract {
    interface IAddProgressView : IBaseAddView {
        //刷新Adapter
        fun refreshAdapter()
    }

    interface IAddProgressPresenter {
        fun initData(intent: Intent)
        fun addPhoto(file: File)
        fun addPhotoList(fileList: List<File>)
        fun deletePhoto(position: Int)
        fun update(appendix: String)
    }
}
