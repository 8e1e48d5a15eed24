package com.fenritra.scenemanage.model

import java.io.Serializable

/**
 * Serializable, so the appendix list and each Appendix in it must be serializable too, or writing
 * a Deal fails.
 */
class Deal : Serializable {
    /**
     * userId : 2
     * username : if
     * userImage : adipisicing sint eu in deserunt
     * groupName : Excepteur
     * targetUserId : elit pariatur
     * targetUserName : ipsum dolor quis
     * dealId : in cillum ut
     * dealType : mollit in pariatur
     * dealTypeDescribe : laborum ipsum fugiat
     * createTime : tempor ullamco pariatur esse dolore
     * content : 处理方式
     * appendix : [{"appendixId":"laboris culpa ad dolore anim","appendixHost":"DD、施工图纸  等文件，困难到这儿来看"},{"appendixId":"pariatur","appendixHost":"consequat sint sunt"}]
     */

    var userId: String = ""
    var username: String = ""
    var userImage: String = ""
    var groupName: String = ""
    var targetUserId: String = ""
    var targetUserName: String = ""
    var dealId: String = ""
    var dealType: String = ""
    var dealTypeDescribe: String = ""
    var createTime: String = ""
    var content: String = ""//处理方式
    /**
     * Defaults to null, unlike the string fields, which default to empty.
     */
    var appendix: List<Appendix>? = null

}
