package com.fenritra.scenemanage.model

/**
 * Unlike the other models here, it is not Serializable.
 */
class Relation{
    /** 相关ID */
    var relationId: String = ""
    /** 相关类型 1 问题 2 进度 */
    var relationType: String = ""
    /** 图片路径 */
    var relationPath: String = ""
}
