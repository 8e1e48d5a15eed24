package com.fenritra.scenemanage.model

/**
 * Data defaults to null, so check it before reading the counts or the list.
 */
class DynamicModel : Base(){
    /**
     * data : {"noticeNumber":"occaecat dolor","dynamicNumber":"deserunt","list":[{"messageId":"esse sed aliqua Excepteur","projectId":"in","projectName":"minim exercitation in laborum Ut","messageTitle":"in occaecat","messageContent":"consequat fugiat ut exercitation fugiat","messageSource":"laborum amet veniam aliqua","messageSourceId":"minim culpa amet Duis","messageUserId":"sed in","messageUserName":"ullamco est eu","messageUserImage":"sit enim nisi","messageTime":"elit Lorem","status":"Lorem consequat"}]}
     */

    var data: Dynamics? = null

    /**
     * The counts noticeNumber and dynamicNumber are held as strings, so parse them before any
     * arithmetic or numeric comparison.
     */
    class Dynamics {
        /**
         * noticeNumber : occaecat dolor
         * dynamicNumber : deserunt
         * list : [{"messageId":"esse sed aliqua Excepteur","projectId":"in","projectName":"minim exercitation in laborum Ut","messageTitle":"in occaecat","messageContent":"consequat fugiat ut exercitation fugiat","messageSource":"laborum amet veniam aliqua","messageSourceId":"minim culpa amet Duis","messageUserId":"sed in","messageUserName":"ullamco est eu","messageUserImage":"sit enim nisi","messageTime":"elit Lorem","status":"Lorem consequat"}]
         */

        var noticeNumber: String = ""
        var dynamicNumber: String = ""
        /**
         * Defaults to null rather than an empty list.
         */
        var list: List<Dynamic>? = null

    }
}
