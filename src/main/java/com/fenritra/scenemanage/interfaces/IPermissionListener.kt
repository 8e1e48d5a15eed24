/*
 * Reports a permission request result, listing the names of denied permissions.
 */
package com.fenritra.scenemanage.interfaces

interface IPermissionListener {
    fun onGranted()
    fun onDenied(deniedPermissions: List<String>)
}
