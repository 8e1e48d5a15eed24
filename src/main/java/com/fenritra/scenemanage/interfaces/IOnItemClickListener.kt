/*
 * Callback that delivers the clicked list item's position to the listener.
 */
package com.fenritra.scenemanage.interfaces

//recycyleView点击回调接口
interface IOnItemClickListener {
    fun onItemClick(position: Int)
}
