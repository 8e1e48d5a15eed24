/*
 * Extends Base with a nullable PointGlobals payload that carries one nullable mutable list for
 * each point record type, plus date and unit strings.
 */
package com.fenritra.scenemanage.model

import java.io.Serializable

class PointGlobalModel: Base() {
    var data: PointGlobals? = null

    class PointGlobals: Serializable {
        var pointDisplaceList: MutableList<PointDisplace>? = null
        var pointAxialForceList: MutableList<PointAxialForce>? = null
        var pointWaterLevelList: MutableList<PointWaterLevel>? = null
        var pointSurveyList: MutableList<PointSurvey>? = null
        var date: String = ""
        var unit: String = ""
    }
}
