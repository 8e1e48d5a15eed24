/*
 * Extends Base with a nullable PointInfos payload that wraps a nullable PointInfo list.
 */
package com.fenritra.scenemanage.model

class PointInfoModel : Base() {

    var data: PointInfos? = null

    class PointInfos {
        var list: List<PointInfo>? = null
    }
}
