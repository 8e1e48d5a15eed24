/*
 * Adapts an RxJava observer to three callbacks: each emitted item goes to onSuccess, an error
 * becomes a user-facing message for onFailure, and either way of terminating then calls onFinish
 * once.
 */
package com.fenritra.scenemanage.http

import com.garlerix.libutils.common.MyLog
import io.reactivex.observers.DisposableObserver
import retrofit2.HttpException

abstract class ApiCallback<M> : DisposableObserver<M>() {


    override fun onNext(model: M) {
        onSuccess(model)
    }


    override fun onComplete() {
        onFinish()
    }


    override fun onError(e: Throwable) {
        e.printStackTrace()
        var msg = "服务器异常，请稍后再试"
        var errorCode = 0
        if (e is HttpException) {
            errorCode = e.code()
            e.message
            // Only 404, 500, 503 and 504 get their own message; other HTTP codes keep the default
            // message set above.
            when (errorCode) {
                404 -> {
                    msg = "请求服务器地址出错"
                }
                500 -> {
                    msg = "服务器出错，请稍候再试"
                }
                503 -> {
                    msg = "服务器正忙，请稍后再试"
                }
                504 -> {
                    msg = "网络不给力"
                }
                else -> {
                }
            }

            MyLog.d("ApiCallback", "code=" + errorCode + "--message" + e + ".message")
            onFailure(msg)
        } else {
            MyLog.d("ApiCallback", "message" + e + ".message")
            onFailure("服务器异常，请稍后再试")
        }
        // Called after onFailure, matching onComplete, so onFinish ends both successful and failed
        // streams.
        onFinish()
    }


    abstract fun onSuccess(model: M)


    abstract fun onFailure(msg: String)


    abstract fun onFinish()
}
