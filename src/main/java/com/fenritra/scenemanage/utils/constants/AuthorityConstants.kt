/*
 * Defines the permission codes checked for records and features. Operation permissions are String
 * constants, while feature permissions are Int constants, so each code must be compared with a
 * value of its own group's type.
 */
package com.fenritra.scenemanage.utils.constants

/**
 * 权限常量类
 */
object AuthorityConstants {
    /**
     * 操作权限
     */
    const val AUTHORITY_UPDATE = "10001"         //编辑权限
    const val AUTHORITY_DELETE = "10002"         //删除权限
    const val AUTHORITY_PROCESS = "10003"        //整改权限
    const val AUTHORITY_COMMENT = "10004"        //评价权限
    const val AUTHORITY_TRANSMIT = "10005"       //回传权限
    const val AUTHORITY_GO_BACK = "10006"        //退回权限
    const val AUTHORITY_CLOSE = "10007"          //关闭权限

    /**
     * 功能权限
     */
    const val AUTHORITY_TOPIC = 1201             //话题互动功能权限
    const val AUTHORITY_CHANGE = 1203            //技术变更功能权限
    const val AUTHORITY_CHANGE_VISA = 1204       //技术变更签证功能权限
    const val AUTHORITY_MATERIAL = 1207          //材料计划功能权限
    const val AUTHORITY_ACCEPTANCE = 1209        //工序验收功能权限
    const val AUTHORITY_SCENE_CHECK = 1211       //现场质量检查功能权限
    const val AUTHORITY_PROGRESS = 120201        //进度填报功能权限
    const val AUTHORITY_CONDITION = 120202       //条件验收功能权限
    const val AUTHORITY_LOG_SG = 120601          //施工日志功能权限
    const val AUTHORITY_LOG_JL = 120602          //监理日志功能权限
    const val AUTHORITY_LOG_YZ = 120603          //业主日志功能权限
    /**
     * Feature codes run from two to six digits, e.g. 14 here and 120201 above, so no digit count
     * is shared by all of them.
     */
    const val AUTHORITY_PIT = 14                 //众包推荐功能权限
    const val AUTHORITY_DOCUMENT = 20            //文档共享功能权限
    const val AUTHORITY_CAMERA = 21              //现场拍照功能权限
}
