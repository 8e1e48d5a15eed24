/*
 * Callback that reports which list position a delete was requested for.
 */
package com.fenritra.scenemanage.interfaces

interface IDeleteBack {
    fun deleteWork(position: Int)
}
