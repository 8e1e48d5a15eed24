/*
 * View contract for screens that are updated and given an object with an isAdd flag.
 */
package com.fenritra.scenemanage.base.interfaces

interface IBaseAddView : IBaseView {
    fun update()
    fun setData(`object`: Any, isAdd : Boolean)
}
