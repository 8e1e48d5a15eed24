/*
 * Acceptance record for a sub-project, carried as a Serializable SceneContent with string fields
 * that default to empty.
 */
package com.fenritra.scenemanage.model

import com.garlerix.libutils.common.DateUtils
import java.io.Serializable

/**
 * 验收数据结构
 */
class Acceptance : SceneContent(), Serializable {
    //记录分部工程
    var typeName = ""
    var date = ""
    var unitProject = "" //单位工程
    var constructionUnit = "" //施工单位
    var constructionUnitPerson = "" //施工单位负责人
    var subpackageUnit = "" //分包单位
    var subpackageUnitPerson = "" //分包单位负责人
    var situation = "" //情况

    /**
     * Each new instance gets type "FB", a fixed typeName and a date from DateUtils.getStringDate()
     * at construction. A later assignment overrides them.
     */
    init {
        type = "FB"
        typeName = "分部工程验收"
        date = DateUtils.getStringDate()
    }
}
