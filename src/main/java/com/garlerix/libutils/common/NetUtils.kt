package com.garlerix.libutils.common

import android.content.Context
import android.net.ConnectivityManager

import java.net.Inet4Address
import java.net.InetAddress
import java.net.NetworkInterface

/**
 * Network state and the device's own address.
 */
object NetUtils {

    /** True when the active network is connected. */
    @Suppress("DEPRECATION")
    fun isConnected(context: Context): Boolean {
        val info = connectivityManager(context).activeNetworkInfo
        return info != null && info.isConnected
    }

    /** True when the active network is mobile data. */
    @Suppress("DEPRECATION")
    fun isMobile(context: Context): Boolean {
        val info = connectivityManager(context).activeNetworkInfo
        return info != null && info.type == ConnectivityManager.TYPE_MOBILE
    }

    /**
     * The first IPv4 address of a non-loopback network interface (Wi-Fi or mobile), or null when
     * there is none. Its toString() reads "/192.168.1.5".
     */
    fun getLocalIPAddress(): InetAddress? {
        val interfaces = NetworkInterface.getNetworkInterfaces() ?: return null
        for (networkInterface in interfaces.toList()) {
            for (address in networkInterface.inetAddresses.toList()) {
                if (!address.isLoopbackAddress && address is Inet4Address) {
                    return address
                }
            }
        }
        return null
    }

    private fun connectivityManager(context: Context): ConnectivityManager {
        return context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }
}
