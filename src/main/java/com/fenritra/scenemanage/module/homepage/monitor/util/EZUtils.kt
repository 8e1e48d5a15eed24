package com.fenritra.scenemanage.module.homepage.monitor.util

import android.graphics.Bitmap
import com.videogo.exception.InnerException
import com.videogo.openapi.bean.EZCameraInfo
import com.videogo.openapi.bean.EZDeviceInfo
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Helpers on top of the EZVIZ SDK beans.
 */
object EZUtils {

    /**
     * The camera with this number on the device; null without device info or without such a
     * camera.
     */
    fun getCameraInfoFromDevice(deviceInfo: EZDeviceInfo?, cameraNo: Int): EZCameraInfo? {
        if (deviceInfo?.cameraInfoList == null) {
            return null
        }
        for (cameraInfo in deviceInfo.cameraInfoList) {
            if (cameraInfo.cameraNo == cameraNo) {
                return cameraInfo
            }
        }
        return null
    }

    /**
     * Saves a captured frame as a JPEG at filePath, making its folder first. A failed write is
     * thrown as InnerException.
     */
    @Throws(InnerException::class)
    fun saveCapturePictrue(filePath: String, bitmap: Bitmap) {
        val file = File(filePath)
        file.parentFile?.mkdirs()
        try {
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        } catch (e: IOException) {
            throw InnerException("保存截图失败: $filePath", 0)
        }
    }
}
