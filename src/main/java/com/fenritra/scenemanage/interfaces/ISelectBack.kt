/*
 * Callback that reports the position whose checked state just changed.
 */
package com.fenritra.scenemanage.interfaces

/**
 * Desc：Recycleview条目勾选变化产生的position改变
 */
interface ISelectBack {
    fun getPosition(position: Int)
}
