/*
 * An OkHttp interceptor that adds fixed key/value pairs, collected by its Builder, to each
 * outgoing request before passing it along the chain.
 */
package com.fenritra.scenemanage.http

import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 为每个请求加上基本参数：POST表单追加到表单中，其余请求追加到地址参数中
 */
class BasicParamsInterceptor private constructor(private val params: Map<String, String>) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val body = request.body
        // Only bodyless or form POSTs get the params in the body. Any other POST, and every other
        // method, gets them in the URL instead.
        if (request.method == "POST" && (body == null || body is FormBody)) {
            val formBuilder = FormBody.Builder()
            if (body is FormBody) {
                for (i in 0 until body.size) {
                    // Existing fields are copied already encoded, so they are not encoded twice.
                    // For example, a=b becomes a=b&token=x.
                    formBuilder.addEncoded(body.encodedName(i), body.encodedValue(i))
                }
            }
            for ((key, value) in params) {
                formBuilder.add(key, value)
            }
            return chain.proceed(request.newBuilder().post(formBuilder.build()).build())
        }
        val urlBuilder = request.url.newBuilder()
        for ((key, value) in params) {
            urlBuilder.addQueryParameter(key, value)
        }
        return chain.proceed(request.newBuilder().url(urlBuilder.build()).build())
    }

    class Builder {
        /**
         * Insertion order is kept, and adding the same key twice keeps the last value.
         */
        private val params = LinkedHashMap<String, String>()

        fun addParam(key: String, value: String): Builder {
            params[key] = value
            return this
        }

        fun build() = BasicParamsInterceptor(params)
    }
}
