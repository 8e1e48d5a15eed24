package com.fenritra.scenemanage.model

/**
 * One row of PointDataModel.PointDatas.list; every value, including testTime, is kept as text.
 */
class PointData {
    /**
     * testTime : 测试时间
     * singleChange : 单次变化量
     * totalVariation : 累计变化量
     * rate : 变化速率
     */
    var testTime: String = ""
    var singleChange: String = ""
    var totalVariation: String = ""
    var rate: String = ""

}
