/*
 * Base for detail-screen presenters that hold a view reference and an ApiStores service created
 * through Retrofit, and run RxJava requests. attachView must come before any request because it
 * creates apiStores. addSubscription runs work on the io scheduler, delivers results on the main
 * thread and tracks each observer, and detachView drops the view and disposes every tracked
 * observer.
 */
package com.fenritra.scenemanage.base.presenter

import com.fenritra.scenemanage.base.interfaces.IBaseDetailsPresenter
import com.fenritra.scenemanage.base.interfaces.IBaseDetailsView
import com.fenritra.scenemanage.http.ApiClient
import com.fenritra.scenemanage.http.ApiStores
import com.fenritra.scenemanage.model.Authority

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

abstract class BaseDetailsPresenter<V : IBaseDetailsView> : IBaseDetailsPresenter {
    var iView: V? = null
        private set
    private val mCompositeDisposable = CompositeDisposable()
    var apiStores: ApiStores? = null
    var projectId: String? = null
    var authority: Authority? = Authority()
    var isFirstGetById = false
    var isChange = false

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
        // The observer is registered before subscribing so that detachView can dispose it even
        // while the request is still running.
        mCompositeDisposable.add(observer)
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(observer)
    }

    /**
     * RxJava取消订阅
     */
    private fun onUnSubscribe() {
        // A disposed CompositeDisposable also disposes anything added to it later, so requests
        // made after detachView never deliver.
        mCompositeDisposable.dispose()
    }

    fun refreshApiStores() {
        ApiClient.clearRetrofit()
        val retrofit = ApiClient.retrofit()
        apiStores = retrofit!!.create(ApiStores::class.java)
    }
}
