/*
 * Root view contract extended by the list, detail and add views. It covers toolbar setup and back
 * handling, toasts, logging and a loading indicator.
 */
package com.fenritra.scenemanage.base.interfaces

import com.fenritra.scenemanage.interfaces.IToolBarBack

interface IBaseView {
    fun setToolBarBack(back: IToolBarBack)

    fun showToolBar(isShow: Boolean)

    fun toast(msg: String)
    fun log(msg: String)
    fun showLoading()
    fun hideLoading()
    fun initToolBar(title : String, isBack : Boolean)
}
