/*
 * Groups four nullable point records of different types with a pointType string, and nothing here
 * enforces which record is set.
 */
package com.fenritra.scenemanage.model

import java.io.Serializable

class PointGlobal: Serializable {
    var pointDisplace: PointDisplace? = null
    var pointAxialForce: PointAxialForce? = null
    var pointWaterLevel: PointWaterLevel? = null
    var pointSurvey: PointSurvey? = null
    var pointType: String = ""
}
