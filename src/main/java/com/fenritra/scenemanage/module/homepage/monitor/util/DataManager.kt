package com.fenritra.scenemanage.module.homepage.monitor.util

/**
 * Keeps, for the life of the process, the verification code of each encrypted device by serial.
 */
class DataManager private constructor() {
    private val verifyCodes = HashMap<String, String>()

    /**
     * Null when no code is kept for this device.
     */
    fun getDeviceSerialVerifyCode(deviceSerial: String): String? {
        return verifyCodes[deviceSerial]
    }

    fun setDeviceSerialVerifyCode(deviceSerial: String, verifyCode: String) {
        verifyCodes[deviceSerial] = verifyCode
    }

    companion object {
        private val instance = DataManager()

        fun getInstance(): DataManager {
            return instance
        }
    }
}
