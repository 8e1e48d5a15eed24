package com.fenritra.scenemanage.model

import java.io.Serializable

/**
 * Every field defaults to an empty string, so an unset value reads as "" rather than null.
 */
class Browse : Serializable{
    var projectId: String ="" // 所属项目的id
    var modelId: String = "" // 模型id
    var modelName: String  ="" // 模型名称
    var modelType: String =""// 模型类型
    var state: String ="" // 创建状态
    var modelDate:String ="" //模型上传时间
    var buildId: String =""// 所属楼栋id
    var floorId:String ="" // 所属楼层id
    var url ="" // 模型
    var flag:String ="" //所属模型版本
    var isDefault:String =""// 是否为最新版本
}
