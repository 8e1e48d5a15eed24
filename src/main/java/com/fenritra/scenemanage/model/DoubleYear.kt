package com.fenritra.scenemanage.model

import java.io.Serializable

/**
 * Serializable. Appendix defaults to null and, when set, must hold serializable Appendix objects.
 */
class DoubleYear : Serializable{
    /**
     * date : qui reprehenderit Lorem et
     * content : voluptate ut Ut officia esse
     * description : adipisicing velit exercitation nostrud
     * appendix : [{"appendixId":"in mollit Ut dolore","appendixHost":"Duis commodo"},{"appendixId":"ut mollit minim dolore Lorem","appendixHost":"commodo eu mollit"}]
     */

    var date: String = ""
    var content: String = ""
    var description: String = ""
    var appendix: List<Appendix>? = null

}
