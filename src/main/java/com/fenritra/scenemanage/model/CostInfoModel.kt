/*
 * A Base response whose data, also a Base, keeps one fixed, initially empty, mutable CostInfo
 * list.
 */
package com.fenritra.scenemanage.model

/**
 * @ClassName: CostInfoModel
 */
class CostInfoModel : Base() {
    var data: CostInfos? = null

    class CostInfos : Base() {
        val costInfoList: MutableList<CostInfo> = ArrayList()
    }
}
