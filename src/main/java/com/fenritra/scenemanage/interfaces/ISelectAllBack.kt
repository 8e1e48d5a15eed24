/*
 * Callback that tells the listener whether everything is now selected.
 */
package com.fenritra.scenemanage.interfaces

interface ISelectAllBack {
    fun setIsAll(isAll: Boolean)
}
