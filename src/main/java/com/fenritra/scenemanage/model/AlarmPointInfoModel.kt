/*
 * Base response whose data pairs an image URL and model path with an AlarmPointInfo list.
 */
package com.fenritra.scenemanage.model

class AlarmPointInfoModel : Base() {
    var data: AlarmPointInfos? = null

    class AlarmPointInfos {
        var imageUrl = ""
        var modelPath = ""
        var alarmPointInfoList: List<AlarmPointInfo>? = null
    }
}
