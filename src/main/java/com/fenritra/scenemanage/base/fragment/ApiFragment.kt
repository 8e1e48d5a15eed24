/*
 * Tracks the network work a fragment starts and cancels it when the fragment is destroyed.
 * Retrofit calls passed to addCalls go into a list that is created on first use. RxJava
 * subscriptions go into a CompositeDisposable that is also created on first use. onDestroy cancels
 * the pending calls, then disposes the subscriptions, and only then runs the superclass teardown.
 */
package com.fenritra.scenemanage.base.fragment

import com.fenritra.scenemanage.http.ApiClient
import com.fenritra.scenemanage.http.ApiStores
import com.garlerix.libutils.common.MyLog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import retrofit2.Call

abstract class ApiFragment : BaseFragment() {

    private var mCompositeDisposable: CompositeDisposable? = null
    private var calls: MutableList<Call<*>>? = null


    fun apiStores(): ApiStores {
        // Each call builds a new service proxy, and the !! throws if ApiClient.retrofit() returns
        // null.
        return ApiClient.retrofit()!!.create(ApiStores::class.java)
    }


    /**
     * 添加call到calls
     */
    fun addCalls(call: Call<*>) {
        if (calls == null) {
            calls = ArrayList()
        }
        calls!!.add(call)
    }

    /**
     * call取消
     */
    private fun callCancel() {
        calls?.let {
            if (it.size > 0) {
                for (call in it) {
                    // Calls that are already cancelled are skipped, so cancel is issued only once
                    // per call.
                    if (!call.isCanceled) {
                        call.cancel()
                    }
                }
                // The list is emptied whether or not each call had finished, which drops every
                // reference it held.
                it.clear()
            }
        }
    }

    /**
     * 添加rxJava的订阅
     */
    fun <T> addSubscription(observable: Observable<T>, observer: DisposableObserver<T>) {
        if (mCompositeDisposable == null) {
            mCompositeDisposable = CompositeDisposable()
        }
        // The observer is added before subscribing, so disposing the composite also ends this
        // stream. Work runs on the io scheduler and results arrive on the main thread.
        mCompositeDisposable!!.add(observer)
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer)
    }

    fun addSubscription(disposable: Disposable) {
        if (mCompositeDisposable == null) {
            mCompositeDisposable = CompositeDisposable()
        }
        mCompositeDisposable!!.add(disposable)
    }


    /**
     * 取消rxJava订阅
     */
    fun onUnsubscribe() {
        MyLog.d("ApiActivity", "onUnSubscribe")
        // If no subscription was ever added, this does nothing.
        mCompositeDisposable?.dispose()
    }

    override fun onDestroy() {
        callCancel()
        onUnsubscribe()
        super.onDestroy()
    }
}
