package com.fenritra.scenemanage.module.homepage.monitor.bean

/**
 * The recording picked in the playback list: its place in the search result, whether it is kept
 * on the device (1) or in the cloud (0), its span in epoch milliseconds and its row in the list.
 */
class ClickedListItem(var position: Int, var isLocal: Int, var beginTime: Long, var endTime: Long, var index: Int) {
    /** 文件大小 */
    var fileSize: Long = 0
}
