/*
 * Process-wide Observable that broadcasts file actions: add and delete send fixed integer codes,
 * while move and copy forward the caller's object; setChanged must come before each notify.
 */
package com.fenritra.scenemanage.utils.event

import java.util.Observable

class FileEvent private constructor() : Observable() {

    fun add() {
        setChanged()
        notifyObservers(11)
    }

    fun delete() {
        setChanged()
        notifyObservers(13)
    }

    fun move(`object`: Any) {
        setChanged()
        notifyObservers(`object`)
    }
    fun copy(`object`: Any) {
        setChanged()
        notifyObservers(`object`)
    }

    companion object {
        @Volatile
        private var instance: FileEvent? = null

        /**
         * The volatile field plus a second null check under the lock stop two threads from
         * creating separate instances.
         */
        fun getInstance(): FileEvent {
            if (instance == null) {
                synchronized(FileEvent::class.java) {
                    if (instance == null) {
                        instance = FileEvent()
                    }
                }
            }
            return instance!!
        }
    }
}
