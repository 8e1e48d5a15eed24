/*
 * Base for presenters. attachView stores the view and builds the ApiStores service,
 * addSubscription runs requests off the main thread and tracks them, and detachView clears the
 * view and cancels what is tracked. getCache and setCache keep serialised objects in a disk cache,
 * keyed by a hash of a path string.
 */
package com.fenritra.scenemanage.base.presenter;

import com.fenritra.scenemanage.app.MyApplication;
import com.fenritra.scenemanage.base.interfaces.IBaseView;
import com.fenritra.scenemanage.http.ApiClient;
import com.fenritra.scenemanage.http.ApiStores;
import com.garlerix.libutils.cache.DiskLruCacheHelper;
import com.garlerix.libutils.common.CommonUtils;

import java.io.IOException;
import java.io.ObjectInputStream;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * 请求接口的Presenter基类：绑定view、网络请求订阅和本地缓存
 */
public abstract class ApiPresenter<V extends IBaseView> {

    protected V iView;
    protected ApiStores apiStores;
    /**
     * Holds each observer passed to addSubscription, so detachView can dispose them together.
     */
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    public V getIView() {
        return iView;
    }

    public ApiStores getApiStores() {
        return apiStores;
    }

    //绑定view：调用方也以IBaseView传入
    @SuppressWarnings("unchecked")
    public void attachView(IBaseView mvpView) {
        // An unchecked cast, so a view of the wrong type fails only where a subclass uses iView as
        // V.
        iView = (V) mvpView;
        apiStores = ApiClient.INSTANCE.retrofit().create(ApiStores.class);
    }

    //断开view，取消未完成的请求
    public void detachView() {
        iView = null;
        // clear disposes the pending requests but leaves the container usable for a later
        // attachView.
        mCompositeDisposable.clear();
    }

    /**
     * 请求在io线程执行，结果回到主线程
     */
    public <M> void addSubscription(Observable<M> observable, DisposableObserver<M> observer) {
        // Added before subscribing, so a detach during the request still disposes it.
        mCompositeDisposable.add(observer);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * 重建请求客户端，使基本参数取最新保存的用户信息
     */
    public void refreshApiStores() {
        ApiClient.INSTANCE.clearRetrofit();
        apiStores = ApiClient.INSTANCE.retrofit().create(ApiStores.class);
    }

    /**
     * 读取缓存，不存在或读取失败时为null
     */
    public Object getCache(String cachePath) {
        Object object = null;
        try {
            DiskLruCacheHelper.INSTANCE.openCache(MyApplication.getContext());
            // The key is hashed from cachePath in the same way setCache does, so both reach the
            // same entry. A missing entry or a failed read ends in the catch and gives null.
            try (ObjectInputStream in = new ObjectInputStream(DiskLruCacheHelper.INSTANCE.read(CommonUtils.INSTANCE.hashKeyForDisk(cachePath)))) {
                object = in.readObject();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    public void setCache(String cachePath, Object object) {
        DiskLruCacheHelper.INSTANCE.openCache(MyApplication.getContext());
        try {
            DiskLruCacheHelper.INSTANCE.write(object, CommonUtils.INSTANCE.hashKeyForDisk(cachePath));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
