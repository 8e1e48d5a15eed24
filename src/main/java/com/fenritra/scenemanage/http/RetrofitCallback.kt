/*
 * Adapts Retrofit's two-callback Callback into four hooks. onResponse sends 2xx bodies to
 * onSuccess and other status codes, with the error body text, to onFailure(code, msg). Transport
 * errors go to onThrowable, and onFinish follows each of these paths.
 */
package com.fenritra.scenemanage.http

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Desc：Retrofit的回调接口
 */
abstract class RetrofitCallback<M> : Callback<M> {
    //响应数据，可以为单个数据，也可以是列表数据
    abstract fun onSuccess(model: M)

    //服务器返回异常
    abstract fun onFailure(code: Int, msg: String)

    //当请求失败时调用
    abstract fun onThrowable(t: Throwable)

    //当请求失败或者成功时都会调用
    abstract fun onFinish()

    override fun onResponse(call: Call<M>, response: Response<M>) {
        if (response.isSuccessful){
            @Suppress("UNCHECKED_CAST")
            onSuccess(response.body() as M)
        }else{
            // The error body is read with string(), which consumes it, so it cannot be read again
            // afterwards.
            val body: ResponseBody = response.errorBody()!!
            onFailure(response.code(), body.string())
        }
        onFinish()
    }

    override fun onFailure(call: Call<M>, t: Throwable) {
        onThrowable(t)
        onFinish()
    }
}
