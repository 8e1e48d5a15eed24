/*
 * Response model: the Base state and message, plus a nullable data block of entries and their date
 * range.
 */
package com.fenritra.scenemanage.model

/**
 * 测斜数据返回：list为各深度的数据，startDate/endDate为数据所在的时间段
 */
class SurveyDataModel : Base() {
    var data: SurveyDatas? = null

    class SurveyDatas {
        var startDate: String? = null
        var endDate: String? = null
        var list: MutableList<SurveyData>? = null
    }
}
