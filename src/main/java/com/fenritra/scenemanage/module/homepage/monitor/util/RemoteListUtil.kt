package com.fenritra.scenemanage.module.homepage.monitor.util

/**
 * Formatting for the playback list.
 */
object RemoteListUtil {

    /**
     * Seconds as "HH:mm:ss": 95 gives "00:01:35".
     */
    fun convToUIDuration(seconds: Int): String {
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60)
    }
}
