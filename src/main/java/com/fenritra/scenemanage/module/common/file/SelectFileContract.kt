/*
 * Pairs the file picker's view, which redraws the list and shows the path, with its presenter,
 * which reads the intent and loads folders by path.
 */
package com.fenritra.scenemanage.module.common.file

import android.content.Intent
import com.fenritra.scenemanage.base.interfaces.IBaseView

class SelectFileContract {
    interface ISelectFileView:IBaseView{
        fun initAdapter()
        fun refreshAdapter()
        fun pathShow(path: String)
    }
    interface ISelectFilePresenter{
        fun initData(intent: Intent)
        fun getSelectPathFileList(position: Int)
        fun getFile()
        fun getPathString():String
        fun showChange(path: String)
    }
}
