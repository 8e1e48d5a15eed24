/*
 * Describes a scene condition record that extends SceneContent, adding rectification, follow-up,
 * related-person and location fields, plus optional base images.
 */
package com.fenritra.scenemanage.model

import com.garlerix.libutils.common.DateUtils
import java.io.Serializable

/**
 * @ClassName: Condition
 */
class Condition : SceneContent(), Serializable {
    var sceneLocation: SceneLocation? = null
    var isRectify = "Y"       //是否已经整改
    var actId:String = ""       //业务活动id
    var actStep:String = "新工况"  //业务活动进度
    /**
     * Filled from DateUtils.getStringDate() each time an object is created.
     */
    var finishDate:String = DateUtils.getStringDate()      //整改期限
    var overdue:String = ""        //是否逾期
    var severity:String = "1"       //严重程度
    var see:String = ""

    var followId:String = ""       //跟踪Id
    var aboutPerson:String = ""       //相关人员id
    var aboutPersonName:String = ""       //相关人员名称
    var haveLocation:String = ""       //有无地址


    var COMMENT:String = ""
    var baseImage: MutableList<Appendix>? = null

    /**
     * Runs after the SceneContent constructor, so these values replace whatever it set.
     */
    init {
        state = "0"
        type = "ZL"
    }
}
