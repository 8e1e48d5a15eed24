package com.fenritra.scenemanage.model

import java.io.Serializable

/**
 * 记录楼栋的基本信息
 */
class Floor : Serializable{
    /**
     * type : 0
     * floorId : occaecat ut non ut
     * floorCode : mollit anim deserunt id adipisicing
     * floorName : velit sed deserunt cupidatat
     * url : Ut non sed Duis
     */
    //楼
    //楼定级信息
    var appendix: List<Appendix>? = null
    /**
     * Compare with "1" or "0" as text, since the default value matches neither.
     */
    var type: String = "" //1是  定级，  0是 未定级
    var floorId: String = ""
    var floorCode: String = ""
    var floorName: String = ""
    var url: String = ""
    

}
