/*
 * Defines the two sides of the rectification detail screen: the presenter loads, opens and
 * downloads the order, and the view shows it or opens a file.
 */
package com.fenritra.scenemanage.module.homepage.reform

import android.content.Intent

import com.fenritra.scenemanage.base.interfaces.IBaseView
import com.fenritra.scenemanage.model.Reform

class ReformDetailsContract {
    interface IReformDetailsView :IBaseView{
        fun setData(reform: Reform)
        fun openFile(filePath: String)
    }
    interface IReformDetailsPresenter{
        fun initData(intent: Intent)
        fun getReformUrlRequest()
        fun openReform()
        fun downloadReform(fileExtName: String)
    }
}
