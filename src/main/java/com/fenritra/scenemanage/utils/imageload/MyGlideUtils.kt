/*
 * Builds Glide RequestOptions presets that all center-crop, skip animation, show the load_image
 * placeholder and use high priority. They differ only in error image and caching: getUserOptions
 * falls back to head_other, and getNoneCacheOptions bypasses both memory and disk caches.
 */
package com.fenritra.scenemanage.utils.imageload

import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.fenritra.scenemanage.R

/**
 * Glide管理
 */
object MyGlideUtils {

    fun getOptions(): RequestOptions {
        return RequestOptions().centerCrop()
                .dontAnimate()
                .placeholder(R.mipmap.load_image)
                .error(R.mipmap.load_fail)
                .priority(Priority.HIGH)
    }

    fun getUserOptions(): RequestOptions {
        return RequestOptions().centerCrop()
                .dontAnimate()
                .placeholder(R.mipmap.load_image)
                .error(R.mipmap.head_other)
                .priority(Priority.HIGH)
    }

    /**
     * Each call builds a new RequestOptions, so the cache flags added here don't carry over into
     * the other presets.
     */
    fun getNoneCacheOptions(): RequestOptions {
        //不使用内存缓存和磁盘缓存
        return RequestOptions().centerCrop()
                .dontAnimate()
                .placeholder(R.mipmap.load_image)
                .error(R.mipmap.load_fail)
                .priority(Priority.HIGH)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
    }

}
