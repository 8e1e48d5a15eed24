package com.fenritra.scenemanage.model

import java.io.Serializable

/**
 * Every field is a string that defaults to empty, including messageTime and status. Sorting or
 * filtering on them therefore compares text, not times or codes.
 */
class Dynamic : Serializable{
    /**
     * messageId : esse sed aliqua Excepteur
     * projectId : in
     * projectName : minim exercitation in laborum Ut
     * messageTitle : in occaecat
     * messageContent : consequat fugiat ut exercitation fugiat
     * messageSource : laborum amet veniam aliqua
     * messageSourceId : minim culpa amet Duis
     * messageUserId : sed in
     * messageUserName : ullamco est eu
     * messageUserImage : sit enim nisi
     * messageTime : elit Lorem
     * status : Lorem consequat
     */

    var messageId: String = ""
    var projectId: String = ""
    var projectName: String = ""
    var messageTitle: String = ""//动态通知
    var messageContent: String = ""
    var messageSource: String = ""
    var messageSourceId: String = ""
    var messageUserId: String = ""
    var messageUserName: String = ""
    var messageUserImage: String = ""
    var messageTime: String = ""
    var status: String = ""

}
