package com.garlerix.libutils.common

import android.content.Context
import android.content.pm.PackageInfo

/**
 * Version of the installed app, read from the PackageManager.
 */
object VersionUtils {

    /** versionName, e.g. "1.2.0"; "" when the package declares none. */
    fun getVersionName(context: Context): String {
        return packageInfo(context).versionName ?: ""
    }

    @Suppress("DEPRECATION")
    fun getVersionCode(context: Context): Int {
        return packageInfo(context).versionCode
    }

    private fun packageInfo(context: Context): PackageInfo {
        return context.packageManager.getPackageInfo(context.packageName, 0)
    }
}
