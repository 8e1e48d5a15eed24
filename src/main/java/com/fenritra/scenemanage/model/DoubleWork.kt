package com.fenritra.scenemanage.model

import java.io.Serializable

/**
 * Serializable, so the appendix list and its Appendix elements must be serializable too, or
 * writing an instance fails.
 */
class DoubleWork : Serializable{
    /**
     * title : ea Ut laboris
     * content : in Excepteur aute
     * type : ex ipsum
     * typeName : et labore ad deserunt
     * date : irur
     * position : anim aute
     * person : laboris anim
     * appendix : [{"appendixId":"ut","appendixHost":"laborum"},{"appendixId":"ea nisi enim ut sint","appendixHost":"adipisicing consequat et nostrud et"}]
     */

    var title: String = ""
    var content: String = ""
    var type: String = ""
    var typeName: String = ""
    var date: String = ""
    var position: String = ""
    var person: String = ""
    var appendix: List<Appendix>? = null

}
