package com.fenritra.scenemanage.module.homepage.monitor.bean

import com.videogo.openapi.bean.resp.CloudPartInfoFile

/**
 * The recordings of one hour of the day, headed by that hour ("08").
 */
class CloudPartInfoFileEx(val headHour: String) {
    val files = mutableListOf<CloudPartInfoFile>()
}
