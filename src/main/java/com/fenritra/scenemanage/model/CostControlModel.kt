/*
 * A Base response whose data holds cost control rows and chart rows; both lists start empty rather
 * than null.
 */
package com.fenritra.scenemanage.model

/**
 * @ClassName: CostControlModel
 */
class CostControlModel : Base() {
    var data: CostControls? = null

    class CostControls {
        var costControlList: MutableList<CostControl> = ArrayList()
        var costChartList: MutableList<CostChart> = ArrayList()
    }
}
