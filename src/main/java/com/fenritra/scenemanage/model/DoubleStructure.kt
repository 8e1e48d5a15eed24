package com.fenritra.scenemanage.model

import java.io.Serializable

//双结构 人员
class DoubleStructure : Serializable{
    /**
     * userName : dimc etn
     * phone :
     * job : ut quis labore mollit ut
     * jobName : ut aliquip ea
     * workUint :
     * post : Specialty Chemicals Division
     * describetion : nulla
     * appendix : [{"appendixId":"fugiat in ut","appendixHost":"esse minim qui anim ipsum"},{"appendixId":"cillum ad ullamco qui mollit","appendixHost":"officia Lorem adipisicing Excepteur commodo"}]
     */

    var userName: String = ""
    var phone: String = ""
    var job: String = ""
    var jobName: String = ""
    var workUint: String = ""
    var post: String = ""
    var describetion: String = ""
    /**
     * Because the class is Serializable, this list and its Appendix elements must be serializable
     * too. It defaults to null.
     */
    var appendix: List<Appendix>? = null

}
