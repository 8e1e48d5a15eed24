/*
 * Detail-screen view contract: receives one untyped object and toggles a notice.
 */
package com.fenritra.scenemanage.base.interfaces

interface IBaseDetailsView : IBaseView {
    fun setData(`object`: Any)
    fun noticeShow(isShow: Boolean)
}
