/*
 * Fragment feedback operations: messages, logging, a loading indicator and an error by integer id.
 */
package com.fenritra.scenemanage.base.interfaces

interface IBaseFragment {
    fun toast(msg: String)
    fun log(msg: String)
    fun showLoading()
    fun hideLoading()
    fun showError(errorId: Int)
}
