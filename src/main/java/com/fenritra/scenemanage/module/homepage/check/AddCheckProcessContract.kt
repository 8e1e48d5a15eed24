/*
 * Declares the contract for the rectification-handling screen: the view supplies the typed text,
 * and the presenter loads intent data and submits.
 */
package com.fenritra.scenemanage.module.homepage.check

import android.content.Intent
import com.fenritra.scenemanage.base.interfaces.IBaseView

class AddCheckProcessContract {

    interface IAddCheckProcessView: IBaseView {
        fun getContent(): String       // 获取整改情况
    }

    interface IAddCheckProcessPresenter {
        fun initData(intent: Intent)                // 初始化页面数据

        fun addProcessRequest()         // 添加整改处理
    }

}
