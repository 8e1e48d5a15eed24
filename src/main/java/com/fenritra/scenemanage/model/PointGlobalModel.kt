package com.fenritra.scenemanage.model

import java.io.Serializable

class PointGlobalModel: Base() {
    var data: PointGlobals? = null

    /**
     * Each list is null until set, which differs from empty; date and unit default to empty
     * strings.
     */
    class PointGlobals: Serializable {
        var pointDisplaceList: List<PointDisplace>? = null
        var pointAxialForceList: List<PointAxialForce>? = null
        var pointWaterLevelList: List<PointWaterLevel>? = null
        var pointSurveyList: List<PointSurvey>? = null
        var date: String = ""
        var unit: String = ""
    }
}
