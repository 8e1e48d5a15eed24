/*
 * Base for list presenters. It has the same attach, subscribe and dispose cycle as the detail
 * presenter, and it also tracks the page to request and reads or writes cached list data on disk.
 * pageNum starts at 1, resetPageNum and addPageNum move it, and requestListFail rolls it back
 * after a failed request.
 */
package com.fenritra.scenemanage.base.presenter

import com.fenritra.scenemanage.R
import com.fenritra.scenemanage.app.MyApplication
import com.fenritra.scenemanage.base.interfaces.IBaseListPresenter
import com.fenritra.scenemanage.base.interfaces.IBaseListView
import com.fenritra.scenemanage.http.ApiClient
import com.fenritra.scenemanage.http.ApiStores
import com.garlerix.libutils.cache.DiskLruCacheHelper
import com.garlerix.libutils.common.CommonUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

import java.io.IOException
import java.io.ObjectInputStream

abstract class BaseListPresenter<V : IBaseListView> : IBaseListPresenter {
    var iView: V? = null
        private set
    private val mCompositeDisposable = CompositeDisposable()
    var apiStores: ApiStores? = null
    var pageNum = 1
    var position: Int = 0

    fun resetPageNum() {
        pageNum = 1
    }

    fun addPageNum() {
        pageNum++
    }

    /**
     * Example: a failure at pageNum 3 with 20 items loaded sets pageNum to 2 and only shows a
     * toast. A failure at pageNum 1 with no items shows the load-fail notice and disables
     * load-more.
     */
    fun requestListFail(listSize: Int, msg: String) {
        if (listSize <= 0) {
            // iView is non-null only between attachView and detachView, so calling this after
            // detach throws.
            iView!!.noticeShow(MyApplication.context.resources.getString(R.string.load_fail))
        }
        if (pageNum == 1) {
            iView!!.setLoadMoreEnable(false)
        } else {
            pageNum--
        }
        iView!!.toast(msg)
    }

    fun getCache(cachePath: String): Any? {
        // Any exception while opening, reading or deserializing is caught, which leaves the result
        // null.
        var `object`: Any? = null
        try {
            DiskLruCacheHelper.openCache(MyApplication.context)
            val `in` = ObjectInputStream(
                    DiskLruCacheHelper.read(CommonUtils.hashKeyForDisk(cachePath)))
            `object` = `in`.use { it.readObject() }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return `object`
    }

    fun setCache(cachePath: String, `object`: Any) {
        DiskLruCacheHelper.openCache(MyApplication.context)
        try {
            // Only IOException is caught here; any other failure from write reaches the caller.
            DiskLruCacheHelper.write(`object`, CommonUtils.hashKeyForDisk(cachePath))
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    fun attachView(mvpView: V) {
        this.iView = mvpView
        val retrofit = ApiClient.retrofit()
        apiStores = retrofit!!.create(ApiStores::class.java)
    }

    fun detachView() {
        this.iView = null
        onUnSubscribe()
    }

    open fun <M> addSubscription(observable: Observable<M>, observer: DisposableObserver<M>) {
        mCompositeDisposable.add(observer)
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(observer)
    }

    /**
     * RxJava取消订阅
     */
    private fun onUnSubscribe() {
        mCompositeDisposable.dispose()
    }

    fun refreshApiStores() {
        ApiClient.clearRetrofit()
        val retrofit = ApiClient.retrofit()
        apiStores = retrofit!!.create(ApiStores::class.java)
    }
}
