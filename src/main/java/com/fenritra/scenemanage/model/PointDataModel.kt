/*
 * Extends Base with a nullable PointDatas payload that holds a nullable PointData list plus start
 * and end date strings.
 */
package com.fenritra.scenemanage.model

import java.io.Serializable

class PointDataModel : Base() {

    var data: PointDatas? = null

    class PointDatas : Serializable {
        var list: List<PointData>? = null
        var startDate: String = ""
        var endDate: String = ""
    }
}
