/*
 * Reports the device position to one listener at a time. The single instance keeps the application
 * context and the LocationManager. getLngAndLat stores the listener and checks for fine or coarse
 * location permission. It then picks the GPS provider if it is enabled, else the network provider.
 * It delivers the last known fix once through onLocationResult, then registers for updates, which
 * arrive on the main looper through onLocationChange. A later getLngAndLat call replaces the
 * listener. removeListener stops the updates and drops the listener, so nothing holds the caller
 * after that.
 */
package com.fenritra.scenemanage.utils

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import androidx.core.content.ContextCompat

/**
 * 定位工具：先回调最近一次已知位置，之后位置变化时继续回调
 */
class GPSUtils private constructor(context: Context) {
    /**
     * The singleton lives for the whole process, so it holds the application context instead of
     * the context it was given, which may be an activity.
     */
    private val mContext: Context = context.applicationContext
    private val locationManager = mContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private var mOnLocationListener: OnLocationResultListener? = null

    /**
     * This object reads mOnLocationListener at delivery time, so updates go to the latest
     * listener, or nowhere once it is null.
     */
    private val locationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            mOnLocationListener?.onLocationChange(location)
        }

        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

        override fun onProviderEnabled(provider: String) {}

        override fun onProviderDisabled(provider: String) {}
    }

    /**
     * 获取经纬度。没有定位权限或没有可用的定位方式时不回调。
     * The listener replaces the one from an earlier call.
     */
    @SuppressLint("MissingPermission")
    fun getLngAndLat(onLocationResultListener: OnLocationResultListener) {
        mOnLocationListener = onLocationResultListener
        // Either permission is enough. The call returns only when both are missing, and the
        // listener stays stored.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        // GPS is preferred, then the network provider.
        val providers = locationManager.getProviders(true)
        // If the enabled providers are [network, gps], gps wins. If neither is enabled, the method
        // returns and no updates are requested.
        val locationProvider = when {
            providers.contains(LocationManager.GPS_PROVIDER) -> LocationManager.GPS_PROVIDER
            providers.contains(LocationManager.NETWORK_PROVIDER) -> LocationManager.NETWORK_PROVIDER
            else -> return
        }
        // This can be null when the provider has no cached fix. The caller then hears only from
        // onLocationChange.
        val location = locationManager.getLastKnownLocation(locationProvider)
        if (location != null) {
            onLocationResultListener.onLocationResult(location)
        }
        // Updates every 3 s or 1 m of movement.
        locationManager.requestLocationUpdates(locationProvider, 3000, 1f, locationListener, Looper.getMainLooper())
    }

    /**
     * 停止定位并放开回调，调用定位的页面销毁时调用
     */
    fun removeListener() {
        locationManager.removeUpdates(locationListener)
        mOnLocationListener = null
    }

    interface OnLocationResultListener {
        fun onLocationResult(location: Location)

        fun onLocationChange(location: Location)
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var instance: GPSUtils? = null

        /**
         * The instance is created on the first call, and later context arguments are ignored.
         */
        fun getInstance(context: Context): GPSUtils {
            if (instance == null) {
                instance = GPSUtils(context)
            }
            return instance!!
        }
    }
}
