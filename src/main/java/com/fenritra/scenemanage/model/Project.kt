/*
 * Serializable project record extending Base, holding identity, builder unit, names, address,
 * planned and actual dates, areas, investment, creator and user fields. Every field is a non-null
 * String that defaults to empty, so a missing value reads as "" rather than null.
 */
package com.fenritra.scenemanage.model

import java.io.Serializable

class Project : Base(), Serializable{
    /** 项目唯一标识 */
    var projectId: String = ""
    /** 建设单位标识 */
    var clientGroupUid: String = ""
    /** 项目名称 */
    var projectName: String = ""
    /** 项目简称 */
    var projectSimpleName: String = ""
    /** 项目概况 */
    var projectInfo: String = ""
    /** 项目地址 */
    var projectAddress: String = ""
    /** 开工时间 */
    var planStartDate: String = ""
    /** 预计竣工时间 */
    var planEndDate: String = ""
    /** 实际开工时间 */
    var factStartDate: String = ""
    /** 实际竣工时间 */
    var factEndDate: String = ""
    /** 占地面积 */
    var floorArea: String = ""
    /** 建筑面积 */
    var buildArea: String = ""
    /** 总投资 */
    var totalInvestment: String = ""
    /** 创建者 */
    var createUserId: String = ""
    var createPerson: String = ""
    /**
     * Dates here are plain strings, and this class does no parsing or format check on them.
     */
    var createDate: String = ""
    var photoUrl: String = ""
    var baseUrl: String = ""
    /** 用户标识 */
    var projectUserId: String = ""
    var userTag: String = ""
    var appKey: String = ""
}
