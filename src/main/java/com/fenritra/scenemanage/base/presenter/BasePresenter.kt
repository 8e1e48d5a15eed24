/*
 * Holds a presenter's view reference, set by attachView and cleared to null by detachView, and
 * offers helpers that write and read objects in a disk cache keyed by a hash of a path string;
 * each helper opens the cache itself before using it.
 */
package com.fenritra.scenemanage.base.presenter

import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.base.interfaces.IBaseView
import com.garlerix.libutils.cache.DiskLruCacheHelper
import com.garlerix.libutils.common.CommonUtils
import java.io.IOException
import java.io.ObjectInputStream

abstract class BasePresenter<V : IBaseView> {
    /**
     * Only attachView and detachView change this, so it is null before attach and after detach.
     */
    var iView: V? = null
        private set

    fun getCache(cachePath: String): Any? {
        var o: Any? = null
        try {
            DiskLruCacheHelper.openCache(MyApplication.getContext())
            val `is` =
                DiskLruCacheHelper.read(CommonUtils.hashKeyForDisk(cachePath))
            `is`.use {
                val objectInputStream = ObjectInputStream(
                    `is`
                )
                // Any exception while opening, reading or deserializing is printed and leaves the
                // result null.
                o = objectInputStream.readObject()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return o
    }

    fun setCache(cachePath: String, `object`: Any) {
        DiskLruCacheHelper.openCache(MyApplication.getContext())
        try {
            // Only IOException is caught here, so other exceptions from write reach the caller.
            DiskLruCacheHelper.write(`object`, CommonUtils.hashKeyForDisk(cachePath))
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    //绑定view
    fun attachView(mvpView: V) {
        iView = mvpView
    }

    //断开view
    fun detachView() {
        iView = null
    }
}
