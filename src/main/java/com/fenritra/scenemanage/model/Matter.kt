/*
 * Describes a hazard item on top of SceneContent, with state, severity, dates, a contact person
 * and an attached Data list.
 */
package com.fenritra.scenemanage.model

import java.io.Serializable

class Matter : SceneContent(), Serializable {

    var matterType: String = ""        //隐患情况
    var matterState: String = ""       //隐患状态
    /**
     * Starts at "1", unlike the other string fields, which start empty.
     */
    var severity: String = "1"            //隐患等级 一般隐患，严重隐患，重大隐患
    var endDate: String = ""           //完成日期
    var finishDate: String = ""        //整改日期
    var overdue: String = ""
    var aboutPerson: String = ""       //对接的人
    var aboutPersonName: String = ""   //对接人名
    var dataList: List<Data>? = null
}
