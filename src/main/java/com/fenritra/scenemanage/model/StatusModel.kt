/*
 * Response wrapper from Base whose data holds a nullable Status list and a process name.
 */
package com.fenritra.scenemanage.model

import java.io.Serializable

class StatusModel : Base() {
    var data:Statuses? = null
    class Statuses: Serializable {
        var mapList:List<Status>? = null
        var processName = ""
    }
}
