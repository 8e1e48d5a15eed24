/*
 * Passes debug and error messages unchanged to android.util.Log under the given tag.
 */
package com.garlerix.libutils.common

import android.util.Log

/**
 * Logcat wrappers.
 */
object MyLog {

    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
